/*
 * Background task for download toggles, chosen by mode. Mode 0 finds a file by source id and
 * passes it to applyFileChange. Any other mode sets a folder's download status directly and
 * executes the batch with FolderDownloadUriCollector. Both paths do nothing when the item is not
 * found.
 */
package app.api;

import app.auth.FolderDownloadUriCollector;
import app.sync2.FileDatabase;

import android.text.TextUtils;

import com.lanvilor.client.CloudFile;
import com.lanvilor.client.CloudItem;
import com.lanvilor.platform.BatchOperation;
import com.lanvilor.platform.CloudItemRepository;
import com.lanvilor.platform.FileProcessor;

import java.util.Objects;

public final class FileActionTask implements Runnable {
    public final int mode;
    public final String sourceId;
    public final boolean enabled;
    public final DownloadController controller;

    public FileActionTask(DownloadController controller, String sourceId, boolean enabled, int mode) {
        this.mode = mode;
        this.controller = controller;
        this.sourceId = sourceId;
        this.enabled = enabled;
    }

    @Override
    public final void run() {
        switch (mode) {
        case 0:
            DownloadController controller = this.controller;
            String sourceId = this.sourceId;
            boolean enabled = this.enabled;
            Objects.requireNonNull(controller);
            // A file not found with false is looked up again with true. A hit there is replaced by
            // the file its source link names, or by null when the link is empty or does not
            // resolve.
            CloudFile file = FileProcessor.findBySourceIdScoped(sourceId, false);
            if (file == null) {
                file = FileProcessor.findBySourceIdScoped(sourceId, true);
                if (file != null) {
                    CloudFile source = !TextUtils.isEmpty(file.getSourceLink()) ? FileProcessor.findBySourceIdScoped(file.getSourceLink(), false) : null;
                    file = source;
                }
            }

            if (file != null) {
                controller.applyFileChange(file, enabled);
            }

            break;
        default:
            DownloadController owner = this.controller;
            String folderId = this.sourceId;
            boolean loaded = this.enabled;
            Objects.requireNonNull(owner);
            CloudItem folder = CloudItemRepository.getItemBySourceId(folderId, false);
            // Nothing is written when the stored status already matches. Example: a folder already
            // loaded, with loaded true, creates no batch.
            if (folder != null && folder.getLoaded() != loaded) {
                BatchOperation op = new BatchOperation();
                FileDatabase.setDownloadStatus(folder, loaded, op);
                op.execute(new FolderDownloadUriCollector(folder));
            }
        }
    }
}
