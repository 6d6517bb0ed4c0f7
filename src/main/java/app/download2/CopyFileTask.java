/*
 * Copies a task's cached file into its temp file and reports each step through the
 * DownloadController cast of the callback. It reports DOWNLOADING before the copy, progress while
 * bytes move and DOWNLOAD_FINISHED afterwards. It reports ERROR with a TaskError when the cache
 * file or target path is unusable or the copy throws.
 */
package app.download2;

import android.util.Log;

import app.download.DownloadTask;
import control.DownloadCoordinator;

import com.lanvilor.sdk.download.core.DownloadController;
import com.lanvilor.sdk.download.core.DownloadState;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class CopyFileTask implements Runnable {

    private final DownloadCoordinator callback;
    private final DownloadTask task;

    public CopyFileTask(DownloadCoordinator callback, DownloadTask task) {
        this.task = task;
        this.callback = callback;
    }

    private void copyFile(File inputFile, File outputFile) throws IOException {
        FileInputStream in = new FileInputStream(inputFile);
        try {
            FileOutputStream out = new FileOutputStream(outputFile);

            try {
                // Reads in 64 KB chunks and reports progress once at least 512 KB has built up. A
                // 1,200,000-byte file therefore reports 524288, then 524288, then the remaining
                // 151424 bytes after the loop.
                byte[] buffer = new byte[65536];
                int read;
                int transferred = 0;
                while ((read = in.read(buffer)) > 0) {
                    out.write(buffer, 0, read);
                    transferred += read;
                    // report progress every 512 KB
                    if(transferred >= 524288) {
                        task.addLoadedSize(transferred);
                        ((DownloadController) callback).notifyProgress(task);
                        transferred = 0;
                    }
                }
                if(transferred > 0) {
                    task.addLoadedSize(transferred);
                    ((DownloadController) callback).notifyProgress(task);
                }
            } finally {
                // A failure while closing is ignored, so it cannot replace an exception thrown by
                // the copy.
                try {
                    out.close();
                } catch (IOException e) {
                    ;
                }
            }
        } finally {
            try {
                in.close();
            } catch (IOException e) {
                ;
            }
        }
    }

    private void reportError(Exception exception) {
        ((DownloadController) callback).setDownloadState(task, DownloadState.ERROR, new TaskError(exception));
    }

    @Override
    public void run() {
        Log.d("CopyFileTask", "Start CopyFileTask");
        final File cacheFile = task.getCacheFile();
        // DownloadTask's ERROR case answers this IllegalStateException by deleting the task's
        // segments and resuming.
        if(cacheFile == null || cacheFile.isDirectory() || !cacheFile.exists()) {
            reportError(new IllegalStateException("Cache file not exists"));
        } else {
            final File targetFile = task.getTempFile();
            // The target is rejected if it is a directory, if an existing copy cannot be deleted,
            // or if its missing parent folder cannot be created. Because && binds tighter than ||,
            // mkdirs runs only when the parent is absent.
            if(targetFile.isDirectory() || (targetFile.exists() && !targetFile.delete())
                    || !targetFile.getParentFile().exists() && !targetFile.getParentFile().mkdirs()) {
                reportError(new IllegalStateException("Target file not exists"));
            } else {
                ((DownloadController) callback).setDownloadState(task, DownloadState.DOWNLOADING, null);
                try {
                    copyFile(cacheFile, targetFile);
                    ((DownloadController) callback).setDownloadState(task, DownloadState.DOWNLOAD_FINISHED, null);
                } catch (Exception e) {
                    Log.e("CopyFileTask", e.getMessage(), e);
                    reportError(e);
                }
            }
        }
    }
}
