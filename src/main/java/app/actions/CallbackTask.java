/*
 * A Task that carries one target, a string and a flag, and picks its behaviour by kind. Kind 0
 * treats the target as a TrashHelper and posts a MarkDeletingTask for the string id to the main
 * thread; any other kind opens a DjVu document through the DjvuController target. Errors are
 * rethrown wrapped in RuntimeException, and safeExecute hands the task to SafeTaskRunner.
 */
package app.actions;

import app.async.Threads;
import app.tasks2.Task;

import com.lanvilor.reader.djvu.DjvuController;

import java.util.Objects;

public final class CallbackTask implements Task {
    public final int kind;
    public final String value;
    public final Object target;
    public final boolean flag;

    public CallbackTask(Object target, String value, boolean flag, int kind) {
        this.kind = kind;
        this.target = target;
        this.value = value;
        this.flag = flag;
    }

    @Override
    public void handleError(Throwable error) {
        switch (this.kind) {
            case 0:
                throw new RuntimeException(error);
            default:
                throw new RuntimeException(error);
        }
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                TrashHelper hTrash = (TrashHelper) this.target;
                String fileId = this.value;
                boolean isLocal = this.flag;
                // A null target fails here with NullPointerException before anything is posted; a
                // target of another type has already failed at the cast above.
                Objects.requireNonNull(hTrash);

                Threads.postToMain(new MarkDeletingTask(fileId, isLocal));
                return;

            default:
                // Kind 1 or any other non-zero value lands here, so for those kinds the target
                // must be a DjvuController.
                DjvuController.openDjvuIfCoreReady((DjvuController) this.target, this.value, this.flag);
                return;
        }
    }

    @Override
    public void onComplete() {

    }

    @Override
    public void onBeforeStart() {

    }

    @Override
    public void safeExecute() {
        switch (this.kind) {
            case 0:
                android.support.v4.media.SafeTaskRunner.execute(this);
                return;
            default:
                android.support.v4.media.SafeTaskRunner.execute(this);
                return;
        }
    }

    @Override
    public void onFinished() {

    }
}
