/*
 * Reports whether Google Play services is usable on this device, checked anew on each call.
 */
package support;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.lanvilor.utils.AppContext;

/**
 * Smart Lock needs Google Play services on the device.
 */
public final class SmartLockSupport {

    private SmartLockSupport() {
    }

    public static boolean isAvailable() {
        // Only SUCCESS counts; any other result, such as an update being required, means
        // unavailable.
        return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(AppContext.getApplication())
                == ConnectionResult.SUCCESS;
    }
}
