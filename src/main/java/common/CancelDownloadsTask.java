/*
 * Cancels the download of each file source id in the selection through the shared
 * DownloadManagerWrapper, as a Task started by handing it to SafeTaskRunner.
 */
package common;

import app.download.manager.DownloadManagerWrapper;
import app.tasks2.Task;

import com.lanvilor.SelectedItems;
import com.lanvilor.logic.ContentsLogic;

/**
 * Cancels the downloads of the selected files.
 */
public final class CancelDownloadsTask implements Task {
    private final ContentsLogic logic;
    private final SelectedItems items;
    private final int kind;

    public CancelDownloadsTask(ContentsLogic logic, SelectedItems items, int kind) {
        this.logic = logic;
        this.items = items;
        this.kind = kind;
    }

    @Override
    public void run() {
        DownloadManagerWrapper wrapper = DownloadManagerWrapper.getInstance();
        // An empty selection cancels nothing.
        for (String sourceId : items.getFileSourceIds()) {
            wrapper.cancelDownload(sourceId);
        }
    }

    @Override
    public void handleError(Throwable e) {
        // Wraps any failure in an unchecked exception and rethrows it, so errors are not
        // swallowed.
        throw new RuntimeException(e);
    }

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
    public void safeExecute() {
        android.support.v4.media.SafeTaskRunner.execute(this);
    }
}
