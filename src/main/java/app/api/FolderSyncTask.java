/*
 * Task that updateFolder posts to the main thread. It loads the folder, has applyFolderContents
 * recompute the download statuses of the folder and its contents, and executes that batch with a
 * UriCollectorTask for the same source id.
 */
package app.api;

import app.actions.UriCollectorTask;
import app.tasks2.Task;

import com.lanvilor.client.CloudItem;
import com.lanvilor.platform.BatchOperation;
import com.lanvilor.platform.CloudItemRepository;

import java.util.Objects;

public final class FolderSyncTask implements Task {
    public final DownloadController controller;
    public final String sourceId;
    public final boolean enabled;

    public FolderSyncTask(DownloadController controller, String sourceId, boolean enabled) {
        this.controller = controller;
        this.sourceId = sourceId;
        this.enabled = enabled;
    }

    @Override
    public final void run() {
        DownloadController controller = this.controller;
        String sourceId = this.sourceId;
        boolean enabled = this.enabled;
        Objects.requireNonNull(controller);
        CloudItem itemBySourceId = CloudItemRepository.getItemBySourceId(sourceId, false);
        // An unknown source id queues nothing.
        if (itemBySourceId != null) {
            BatchOperation op = new BatchOperation();
            controller.applyFolderContents(itemBySourceId, enabled, op);
            op.execute(new UriCollectorTask(sourceId, 2));
        }

    }

    /**
     * The lifecycle hooks do nothing.
     */
    @Override
    public void onBeforeStart() {

    }

    @Override
    public void onComplete() {

    }

    @Override
    public void onFinished() {

    }

    @Override
    public void handleError(Throwable e) {
        // Every error is rethrown wrapped in an unchecked RuntimeException.
        throw new RuntimeException(e);
    }

    @Override
    public void safeExecute() {
        android.support.v4.media.SafeTaskRunner.execute(this);
    }
}
