/*
 * Reads the download manager's current list of active downloads and cancels each one by its source
 * id, so the one shared instance holds no state and can be run any number of times.
 */
package actions;

import app.download.DownloadTask;
import app.download.manager.DownloadManagerWrapper;

/**
 * Cancels every active download.
 */
public final class CancelAllTask implements Runnable {
    public static final CancelAllTask instance = new CancelAllTask();

    private CancelAllTask() {
    }

    @Override
    public void run() {
        DownloadManagerWrapper wrapper = DownloadManagerWrapper.getInstance();
        for (DownloadTask task : wrapper.getActiveDownloads()) {
            wrapper.cancelDownload(task.getSourceId());
        }
    }
}
