package gcm;

import android.content.DialogInterface;

import com.lanvilor.sdk.wrapper.utils.PackageUtils;

/**
 * Dismissing the Play Services error dialog records that the user was alerted, so the dialog is
 * not shown again.
 */
public final class DismissListener implements DialogInterface.OnDismissListener {
    public static final DismissListener INSTANCE = new DismissListener();

    private DismissListener() {
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        PackageUtils.getDefaultSharedPreferences().edit()
                .putBoolean("gcm_registration_error_alerted", true).apply();
    }
}
