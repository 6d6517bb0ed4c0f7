/*
 * Stateless shared Runnable that loads the pending files from FileProcessor and passes the whole
 * array to DownloadController.updateFiles, with false as the second argument.
 */
package app.actions;

import app.api.DownloadController;

import com.lanvilor.client.CloudFile;
import com.lanvilor.platform.FileProcessor;

public final class SyncAllRunnable implements Runnable{

    public static final SyncAllRunnable INSTANCE = new SyncAllRunnable();

    private SyncAllRunnable() {
        super();
    }

    @Override
    public final void run() {
        CloudFile[] pendingFiles = FileProcessor.loadPendingFiles();
        DownloadController.getInstance().updateFiles(pendingFiles, false);
    }
}
