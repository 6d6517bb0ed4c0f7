/*
 * Looks up a file by source id and, if one is found, shows an open-with dialog for it on the UI
 * thread. The lookup runs on whatever thread runs the task, and safeExecute hands the task to
 * SafeTaskRunner. The lifecycle hooks do nothing.
 */
package app.dispatch;

import com.lanvilor.CloudActivity;
import com.lanvilor.client.CloudFile;
import com.lanvilor.platform.FileProcessor;
import com.lanvilor.sdk.wrapper.utils.PackageUtils;

import app.tasks2.Task;

public final class OpenFileTask implements Task {
    public final CloudActivity activity;
    public final String sourceId;
    public final boolean excludeCurrentApp;

    public OpenFileTask(CloudActivity activity, String sourceId, boolean excludeCurrentApp) {
        this.activity = activity;
        this.sourceId = sourceId;
        this.excludeCurrentApp = excludeCurrentApp;
    }

    @Override
    public void onFinished() {
    }

    @Override
    public void onBeforeStart() {
    }

    @Override
    public void onComplete() {
    }

    @Override
    public final void run() {
        CloudActivity activity = this.activity;
        String sourceId = this.sourceId;
        boolean excludeCurrentApp = this.excludeCurrentApp;
        CloudFile file = FileProcessor.findBySourceIdScoped(sourceId, false);
        // When the lookup returns null, no dialog is shown and the task just ends.
        if (file != null) {
            PackageUtils.runInUIThread(new OpenWithDialogTask(activity, activity, file, excludeCurrentApp));
        }
    }

    @Override
    public void handleError(Throwable throwable) {
        // Errors are rethrown wrapped in a RuntimeException rather than handled here.
        throw new RuntimeException(throwable);
    }

    @Override
    public void safeExecute() {
        android.support.v4.media.SafeTaskRunner.execute(this);
    }
}
