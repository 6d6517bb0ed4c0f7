/*
 * Runs one action on a single stored object, chosen by kind. Kind 0 creates a marker file through
 * MainDispatcher.createFileIfAbsent, 1 saves a SharedPreferencesWrapper editor, 2 calls onDestroy
 * on a DjvuCore, 3 runs a plain Runnable, and any other kind drains the Log buffer into an
 * OutputStreamWriter. Only target is stored, and run casts it to the type its kind needs.
 */
package app.dispatch;

import com.lanvilor.prefs.SharedPreferencesWrapper;
import com.lanvilor.utils.Log;

import java.io.File;
import java.io.IOException;
import java.io.OutputStreamWriter;

import universe.constellation.orion.viewer.djvu.DjvuCore;
import app.tasks2.Task;

public final class CleanupTask implements Task {
    public final int kind;
    public final Object target;

    /**
     * InstallMarkerTask builds kind 0 with its File as the target.
     */
    public CleanupTask(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override // app.tasks2.Task
    public void onBeforeStart() {
    }

    @Override // app.tasks2.Task
    public void onComplete() {
    }

    @Override // app.tasks2.Task
    public void onFinished() {
    }

    @Override // app.tasks2.Task
    public void handleError(Throwable error) {
        // Every kind rethrows the error wrapped in RuntimeException.
        switch (this.kind) {
            case 0:
                throw new RuntimeException(error);
            case 1:
                throw new RuntimeException(error);
            case 2:
                throw new RuntimeException(error);
            case 3:
                throw new RuntimeException(error);
            default:
                throw new RuntimeException(error);
        }
    }

    @Override // app.tasks2.Task
    public final void run() throws IOException {
        switch (this.kind) {
            case 0:
                // Target is the install marker file queued by InstallMarkerTask; created if absent.
                MainDispatcher.createFileIfAbsent((File) this.target);
                return;
            case 1:
                SharedPreferencesWrapper.WrapperEditor.saveEditor((SharedPreferencesWrapper.WrapperEditor) this.target);
                return;
            case 2:
                ((DjvuCore) this.target).onDestroy();
                return;
            case 3:
                ((Runnable) this.target).run();
                return;
            default:
                Log.drainBuffer((OutputStreamWriter) this.target);
                return;
        }
    }

    @Override // app.tasks2.Task
    public void safeExecute() {
        switch (this.kind) {
            case 0:
            case 1:
            default:
                // Every kind is handed to SafeTaskRunner in the same way.
                android.support.v4.media.SafeTaskRunner.execute(this);
                return;
        }
    }
}
