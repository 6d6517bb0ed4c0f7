package access;

import android.text.TextUtils;
import android.widget.Toast;

import com.lanvilor.sdk.wrapper.utils.PackageUtils;

/**
 * Shows the message of an access error to the user. Run on the UI thread.
 */
public class ErrorRunnable implements Runnable {
    private final Exception error;

    public ErrorRunnable(Exception error) {
        this.error = error;
    }

    @Override
    public void run() {
        String message = error.getMessage();
        if (!TextUtils.isEmpty(message)) {
            Toast.makeText(PackageUtils.getAppContext(), message, Toast.LENGTH_LONG).show();
        }
    }
}
