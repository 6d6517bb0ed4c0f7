package app.dispatch;

import android.net.Uri;

import app.tasks2.Task;

import com.lanvilor.CloudActivity;

/**
 * Opens one value of a launch query string as a URI in the activity (ActionTask kind 0 posts one
 * per query parameter).
 */
public final class OpenUriTask implements Task {
    public final CloudActivity activity;
    public final String value;

    public OpenUriTask(CloudActivity activity, String value) {
        this.activity = activity;
        this.value = value;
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
        // openUri hands the work to the activity's main thread itself.
        this.activity.openUri(Uri.parse(this.value), null, null);
    }

    @Override // app.tasks2.Task
    public void safeExecute() {
        android.support.v4.media.SafeTaskRunner.execute(this);
    }
}
