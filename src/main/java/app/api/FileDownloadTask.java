/*
 * Runs off the UI thread after a download completes or stops, writes the file's new download
 * status in one batch and executes it with ActionDispatchTask.
 */
package app.api;

import app.dispatch.ActionDispatchTask;

import com.lanvilor.client.CloudFile;
import com.lanvilor.platform.BatchOperation;
import com.lanvilor.platform.FileProcessor;
import com.lanvilor.platform.FileRecordOperations;

import java.util.Objects;

public final class FileDownloadTask implements Runnable {
    public final String sourceId;
    public final boolean useCache;
    public final DownloadController controller;

    public FileDownloadTask(DownloadController controller, String sourceId, boolean useCache) {
        this.controller = controller;
        this.sourceId = sourceId;
        this.useCache = useCache;
    }

    @Override
    public final void run() {
        DownloadController controller = this.controller;
        String sourceId = this.sourceId;
        boolean useCache = this.useCache;
        Objects.requireNonNull(controller);
        CloudFile fInfo = FileProcessor.findBySourceId(sourceId);
        if (fInfo != null) {
            // Example: a completed download whose file is now local is marked downloaded. A
            // completed download that is not local, and any stopped one, is marked not downloaded.
            boolean enabled = useCache && fInfo.isLocalFile();
            BatchOperation op = new BatchOperation();
            FileRecordOperations.updateDownloadStatus(fInfo, enabled, op);
            op.execute(new ActionDispatchTask(fInfo, 3));
        }

    }
}
