/*
 * Background task behind updateFolderAsync. It loads the folder by source id, applies the download
 * flag to the folder and its contents through applyFolder, and executes the batch with a
 * MultiCallback.
 */
package app.api;

import com.lanvilor.client.CloudItem;
import com.lanvilor.core.MultiCallback;
import com.lanvilor.platform.BatchOperation;
import com.lanvilor.platform.CloudItemRepository;

import java.util.Objects;

public final class FolderDownloadTask implements Runnable {
    public final String sourceId;
    public final boolean enabled;
    public final DownloadController controller;

    public FolderDownloadTask(DownloadController controller, String sourceId, boolean enabled) {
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
        // An unknown source id does nothing, and no batch is created or executed.
        if (itemBySourceId != null) {
            BatchOperation op = new BatchOperation();
            controller.applyFolder(itemBySourceId, enabled, op);
            op.execute(new MultiCallback(itemBySourceId, 1));
        }

    }
}
