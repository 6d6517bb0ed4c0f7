package app.tasks;

import app.dialogs.OpenWithDialog;

import android.content.ComponentName;
import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.strictmode.Violation;

import com.facebook.login.n_2;
import com.lanvilor.sdk.upload.UploadInfo;
import com.lanvilor.sdk.wrapper.Api;
import com.lanvilor.upload.GlobalUploadStatusUpdateReceiver;

import launcher.TaskLauncher;

import checks.Checks;

/**
 * Dispatches by kind; first and second must match the types that kind casts them to, or a
 * ClassCastException is thrown.
 */
public final class DispatchRunnable implements Runnable {
    public final int kind;
    public final Object first;
    public final Object second;

    public DispatchRunnable(Object obj, Object obj2, int i) {
        this.kind = i;
        this.first = obj;
        this.second = obj2;
    }

    @Override 
    public final void run() {
        switch (this.kind) {
            case 0:
                String name = (String) this.first;
                Violation violation = (Violation) this.second;
                Checks.checkNotNull(violation, "$violation");
                Log.e("FragmentStrictMode", Checks.concat("Policy violation with PENALTY_DEATH in ", name), violation);
                // Logs, then rethrows the violation on the running thread, so this kind never
                // returns normally.
                throw violation;
            case 1:
                TaskLauncher.Runner.run((String) this.first, (String) this.second);
                return;
            case 2:
                n_2.a((n_2) this.first, (Bundle) this.second);
                return;
            case 3:
                OpenWithDialog.launchWith((OpenWithDialog) this.first, (ComponentName) this.second);
                return;
            case 4:
                Api.sendUpload((Api) this.first, (UploadInfo) this.second);
                return;
            // Any kind other than 0 to 4 is handled as an upload status update.
            default:
                GlobalUploadStatusUpdateReceiver.handleStatus((GlobalUploadStatusUpdateReceiver) this.first, (UploadInfo) this.second);
                return;
        }
    }
}
