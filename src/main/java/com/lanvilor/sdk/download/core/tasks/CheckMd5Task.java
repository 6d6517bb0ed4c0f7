/*
 * Checks a downloaded temporary file against the MD5 hash that the source handler reports, then
 * moves the task to its next state. The coordinator is cast to DownloadController. That controller
 * supplies the expected hash and receives the result. If the hashes match, or no server hash
 * exists, the task moves to RENAME_TMP_FILE. A mismatch or any exception moves it to ERROR with a
 * TaskError.
 */
package com.lanvilor.sdk.download.core.tasks;

import android.text.TextUtils;
import android.util.Log;

import app.download.DownloadTask;
import app.download2.TaskError;
import control.DownloadCoordinator;
import com.lanvilor.utils.Md5Utils;

import com.lanvilor.sdk.download.core.DownloadController;
import com.lanvilor.sdk.download.core.DownloadState;
import com.google.firebase.MergedHelpers;

public class CheckMd5Task implements Runnable {

    private static final String LOG_TAG = CheckMd5Task.class.getName();

    private final DownloadTask task;
    private final DownloadCoordinator downloader;

    public CheckMd5Task(DownloadCoordinator downloader, DownloadTask task) {
        this.task = task;
        this.downloader = downloader;
    }

    @Override
    public void run() {
        try {
            String serverMD5 = ((DownloadController) downloader).getSourceHandler().getMd5(task);
            // A null or empty server hash skips the check completely, so the file goes on to
            // renaming without being verified.
            if (!TextUtils.isEmpty(serverMD5)) {
                String localMd5 = Md5Utils.fileMd5(task.getTempFile().getAbsolutePath());
                // The comparison ignores case, so an upper-case and a lower-case hex hash of the
                // same value match. An empty local hash counts as a failure.
                if (TextUtils.isEmpty(localMd5) || !serverMD5.equalsIgnoreCase(localMd5)) {
                    // invalid file
                    MergedHelpers.deleteFile(task.getFolderPath(), task.getTempFileName(), false);
                    // This is caught by the catch below, so a mismatch is reported through the
                    // same ERROR path as any other failure.
                    throw new CheckMD5Exception(
                            String.format("Check MD5 for '%s' fail: server=%s local=%s", task.getSourceId(), serverMD5, localMd5));
                }
            }
            ((DownloadController) downloader).setDownloadState(task, DownloadState.RENAME_TMP_FILE, null);
        } catch (Exception e) {
            // Any Exception raised in the try block, including CheckMD5Exception, ends here and
            // becomes an ERROR state instead of leaving run.
            Log.e(LOG_TAG, e.getMessage(), e);
            TaskError error = new TaskError(e);
            ((DownloadController) downloader).setDownloadState(task, DownloadState.ERROR, error);
        }
    }
    /**
     * This is an inner class, so each instance holds a reference to its CheckMd5Task. It carries
     * only a message.
     */
    public class CheckMD5Exception extends Exception {
        public CheckMD5Exception(String detailMessage) {
            super(detailMessage);
        }
    }
}
