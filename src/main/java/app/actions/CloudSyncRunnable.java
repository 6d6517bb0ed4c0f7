/*
 * Starts an asynchronous refresh of one item through DownloadController: a file when isLocal is
 * true, otherwise a folder, with false as the second argument in both cases.
 */
package app.actions;

import app.api.DownloadController;

public final class CloudSyncRunnable implements Runnable {

    public final boolean isLocal;
    public final String fileId;

    public CloudSyncRunnable(boolean isLocal, String sourceId) {
        this.isLocal = isLocal;
        this.fileId = sourceId;
    }

    @Override
    public final void run() {
        boolean isLocal = this.isLocal;
        String sourceId = this.fileId;
        if(isLocal) {
            DownloadController.getInstance().updateFileAsync(sourceId, false);
        } else {
            DownloadController.getInstance().updateFolderAsync(sourceId, false);
        }
    }
}
