/*
 * Holds an integer kind and two untyped payloads and, when run, casts the payloads for that kind
 * and performs one action: reporting a fragment strict-mode violation, launching an open-with
 * dialog for a component, starting an upload, or handling an upload status.
 */
package app.tasks;

import app.dialogs.OpenWithDialog;

import android.content.ComponentName;
import android.util.Log;

import androidx.fragment.app.strictmode.Violation;

import com.lanvilor.sdk.upload.UploadInfo;
import com.lanvilor.sdk.wrapper.Api;
import com.lanvilor.upload.GlobalUploadStatusUpdateReceiver;

import kotlin.jvm.internal.Intrinsics;

public final class DispatchRunnable implements Runnable {
    public final int kind;
    public final Object first;
    public final Object second;

    public DispatchRunnable(Object first, Object second, int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override 
    public final void run() {
        switch (this.kind) {
            case 0:
                String name = (String) this.first;
                Violation violation = (Violation) this.second;
                Intrinsics.checkNotNullParameter(violation, "$violation");
                // Only the violation is null-checked; name goes into the log message as it is.
                Log.e("FragmentStrictMode", Intrinsics.stringPlus("Policy violation with PENALTY_DEATH in ", name), violation);
                // Rethrowing the violation makes run end with that exception instead of returning,
                // after it has been logged.
                throw violation;
            case 1:
                // Facebook SDK's own (String, String) task lambda; no project code creates kind 1.
                throw new UnsupportedOperationException("kind 1: Facebook SDK internal lambda, carried by the real Facebook SDK");
            case 2:
                // Facebook login's own (handler, Bundle) lambda; no project code creates kind 2.
                throw new UnsupportedOperationException("kind 2: Facebook login internal lambda, carried by the real Facebook SDK");
            case 3:
                OpenWithDialog.launchWith((OpenWithDialog) this.first, (ComponentName) this.second);
                return;
            case 4:
                Api.startUpload((Api) this.first, (UploadInfo) this.second);
                return;
            // Any kind other than 0 to 4 reaches this upload-status branch.
            default:
                GlobalUploadStatusUpdateReceiver.handleStatus((GlobalUploadStatusUpdateReceiver) this.first, (UploadInfo) this.second);
                return;
        }
    }
}
