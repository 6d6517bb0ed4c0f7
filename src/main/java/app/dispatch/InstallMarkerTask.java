/*
 * When run, posts a CleanupTask of kind 0 for its file to the main thread, which creates the file
 * if it is absent. With requiresPermission set, it posts only if the storage permission is
 * granted; otherwise it does nothing.
 */
package app.dispatch;

import app.async.Threads;
import app.tasks2.Task;

import com.lanvilor.utils.AppContext;
import com.lanvilor.utils.StorageUtils;

import java.io.File;

public final class InstallMarkerTask implements Task {
    /**
     * False skips the storage-permission check, so the file is queued every time the task runs.
     */
    public final boolean requiresPermission;
    public final File file;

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
    public final void run() {
        if (!this.requiresPermission || AppContext.hasPermission(StorageUtils.STORAGE_PERMISSION)) {
            // Kind 0 makes CleanupTask call MainDispatcher.createFileIfAbsent on this file.
            Threads.postToMain(new CleanupTask(this.file, 0));
        }
    }

    @Override // app.tasks2.Task
    public void safeExecute() {
        // Hands this task to SafeTaskRunner.
        android.support.v4.media.SafeTaskRunner.execute(this);
    }

    public InstallMarkerTask(boolean requiresPermission, File file) {
        this.requiresPermission = requiresPermission;
        this.file = file;
    }
}
