/*
 * Renames the task's temp file to its final file and reports COMPLETED when the rename succeeds.
 */
package app.download2;

import android.util.Log;

import app.download.DownloadTask;
import control.DownloadCoordinator;

import com.lanvilor.sdk.download.core.DownloadController;
import com.lanvilor.sdk.download.core.DownloadState;

import java.io.IOException;

public class RenameFileTask implements Runnable {

    private static final String TAG = RenameFileTask.class.getName();

    private final DownloadTask task;
    private final DownloadCoordinator listener;

    public RenameFileTask(DownloadCoordinator listener, DownloadTask task) {
        this.task = task;
        this.listener = listener;
    }

    @Override
    public void run() {
        Log.d(TAG, "Start renameTmpFile");
        // A failed rename is reported with the IOException class name, which DownloadTask's ERROR
        // case answers by moving the task to RESUME.
        if(task.getTempFile().renameTo(task.getFinalFile())) {
            ((DownloadController) listener).setDownloadState(task, DownloadState.COMPLETED, null);
        } else {
            ((DownloadController) listener).setDownloadState(task, DownloadState.ERROR, new TaskError(IOException.class.getName(), "RenameFileTask fail"));
        }
    }
}
