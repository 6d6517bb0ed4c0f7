package gcm;

import android.content.DialogInterface;

import com.lanvilor.sdk.wrapper.utils.PackageUtils;

/**
 * Cancelling the Play Services error dialog records that the user was alerted, so the dialog is
 * not shown again.
 */
public final class CancelListener implements DialogInterface.OnCancelListener {
    public static final CancelListener INSTANCE = new CancelListener();

    private CancelListener() {
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        PackageUtils.getDefaultSharedPreferences().edit()
                .putBoolean("gcm_registration_error_alerted", true).apply();
    }
}
