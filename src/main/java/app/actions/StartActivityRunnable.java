/*
 * Runs in one of two modes. Mode 0 starts the intent for a result with request code 102 from the
 * current BaseActivity; any other mode sends the intent as a local broadcast.
 */
package app.actions;

import android.content.Intent;

import androidx.activity.ComponentActivity;

import com.lanvilor.activities.BaseActivity;
import com.lanvilor.sdk.wrapper.utils.PackageUtils;

public final class StartActivityRunnable implements Runnable {

    public final int mode;
    public final Intent intent;

    public StartActivityRunnable(Intent intent, int mode) {
        this.mode = mode;
        this.intent = intent;
    }

    @Override
    public void run() {
        switch (mode) {
            case 0:
                Intent intentVal = intent;

                ComponentActivity currentActivity = BaseActivity.getCurrentActivity();
                // When there is no current activity, nothing is started.
                if (currentActivity != null) {
                    currentActivity.startActivityForResult(intentVal, 102);
                }
                break;
            default:
                PackageUtils.sendLocalBroadcast(intent);
                break;
        }
    }
}
