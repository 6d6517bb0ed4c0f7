/*
 * Dispatches a stored target and argument by kind. Kind 0 opens a ShareAuthLink's URI, title and
 * auth through CloudActivity.openUri, and kind 1 starts a download from UpdateDialogFragment with
 * a Context. Kind 2 opens a ContentsCursor entry in DetailsPreviewFragment, and any other kind
 * passes a File to BooksManagerService.onFileMovedFrom. The casts in run rely on the caller
 * matching types to kind, and every error is rethrown wrapped in RuntimeException.
 */
package app.dispatch;

import app.preview.DetailsPreviewFragment;
import app.dialogs.UpdateDialogFragment;
import app.tasks2.Task;

import android.content.Context;

import com.lanvilor.CloudActivity;
import com.lanvilor.core.ContentsCursor;
import com.lanvilor.core.ShareAuthLink;
import com.lanvilor.services.BooksManagerService;

import java.io.File;
import java.util.Objects;

public final class ResultTask implements Task {
    public final int kind;
    public final Object target;
    public final Object argument;

    /**
     * Kind decides which casts run applies: for kind 0 the target must be a CloudActivity and the
     * argument a ShareAuthLink.
     */
    public ResultTask(Object target, Object argument, int kind) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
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
        switch (this.kind) {
            case 0:
                throw new RuntimeException(error);
            case 1:
                throw new RuntimeException(error);
            case 2:
                throw new RuntimeException(error);
            default:
                throw new RuntimeException(error);
        }
    }

    @Override // app.tasks2.Task
    public final void run() {
        switch (this.kind) {
            case 0: {
                CloudActivity activity = (CloudActivity) this.target;
                ShareAuthLink link = (ShareAuthLink) this.argument;
                int mode = CloudActivity.DEFAULT_MODE;
                // Throws NullPointerException if no activity was stored, before the link is read.
                Objects.requireNonNull(activity);
                // The link's title and auth become openUri's second and third arguments.
                activity.openUri(link.getUri(), link.getTitle(), link.getAuth());
                return;
            }
            case 1:
                UpdateDialogFragment.startDownload((UpdateDialogFragment) this.target, (Context) this.argument);
                return;
            case 2:
                DetailsPreviewFragment.openFile((DetailsPreviewFragment) this.target, (ContentsCursor) this.argument);
                return;
            default:
                // Counterpart of the default kind of CallbackTask, which calls onFileMovedTo.
                BooksManagerService.onFileMovedFrom((BooksManagerService) this.target, (File) this.argument);
                return;
        }
    }

    @Override // app.tasks2.Task
    public void safeExecute() {
        switch (this.kind) {
            default:
                android.support.v4.media.SafeTaskRunner.execute(this);
                return;
        }
    }
}
