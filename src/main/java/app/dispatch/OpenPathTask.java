package app.dispatch;

import app.tasks2.Task;

import com.lanvilor.CloudActivity;
import com.lanvilor.platform.FileProcessor;
import com.lanvilor.provider.CloudContract;
import com.lanvilor.sdk.wrapper.utils.PackageUtils;
import com.lanvilor.utils.LocalFileUtils;
import com.lanvilor.utils.StringUtils;

import java.io.File;
import java.util.Objects;

/**
 * Kind 0 opens a local path in CloudActivity; other kinds (a permission prompt) are not supported.
 */
public final class OpenPathTask implements Task {
    public final int kind;
    public final Object target;
    public final Object argument;

    public OpenPathTask(Object target, Object argument, int kind) {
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
            default:
                throw new RuntimeException(error);
        }
    }

    @Override // app.tasks2.Task
    public final void run() {
        switch (this.kind) {
            case 0: {
                CloudActivity activity = (CloudActivity) this.target;
                String path = (String) this.argument;
                int mode = CloudActivity.DEFAULT_MODE;
                Objects.requireNonNull(activity);
                // In the reader build an existing file is rescanned first. The path is still
                // opened even when it is empty, missing, or the scan is skipped.
                if (PackageUtils.is4sharedReader() && !StringUtils.isNullOrEmpty(path) && LocalFileUtils.fileExists(path)) {
                    File file = new File(path);
                    // Imports the file as a scanned file; the batch also notifies its local folder.
                    FileProcessor.removeLocalFileAndScan(file, true, true,
                            uris -> uris.add(CloudContract.FolderUris.getLocalFoldersUri(file.getParent())));
                }
                // The scan callback is not awaited; the path opens right after scanFile returns.
                activity.openLocalFile(path, false, true);
                return;
            }
            default:
                // Target would be a PermissionCallback and argument the Activity showing a prompt; the
                // prompt class exists nowhere in the tree and no project code creates a kind other than 0.
                throw new UnsupportedOperationException("permission prompt kind: no such prompt in the tree");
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
