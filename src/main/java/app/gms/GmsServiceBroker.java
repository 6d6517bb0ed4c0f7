package app.gms;

import android.os.IInterface;

import com.google.android.gms.common.internal.GetServiceRequest;

/**
 * Extends IInterface, so implementations may be reached through a binder.
 */
public interface GmsServiceBroker extends IInterface {
    void getService(GmsCallbacks callbacks, GetServiceRequest request);
}
