package app.dispatch;

import app.tasks2.Task;

import com.lanvilor.app.R;
import com.lanvilor.utils.ViewUtils;

/**
 * Tells the user that a file could not be opened. Stateless, so one instance serves every caller.
 */
public final class OpenFailedAction implements Task {
    public static final OpenFailedAction INSTANCE = new OpenFailedAction();

    private OpenFailedAction() {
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
        throw new RuntimeException(error);
    }

    @Override // app.tasks2.Task
    public void run() {
        ViewUtils.showToast(R.string.unable_to_open_file);
    }

    @Override // app.tasks2.Task
    public void safeExecute() {
        android.support.v4.media.SafeTaskRunner.execute(this);
    }
}
