/*
 * Puts one item into a fresh SelectedItems and hands it to TrashHelper.removeFromTrash.
 * safeExecute runs the task through SafeTaskRunner, which calls the empty hooks around run and
 * rethrows any failure through handleError as a RuntimeException.
 */
package actions;

import app.actions.TrashHelper;
import app.tasks2.Task;

import com.lanvilor.SelectedItems;

/**
 * Deletes one trashed file or folder for good.
 */
public final class DeleteForeverTask implements Task {
    private final TrashHelper trashHelper;
    private final String sourceId;
    private final boolean isFile;
    private final int kind;

    public DeleteForeverTask(TrashHelper trashHelper, String sourceId, boolean isFile, int kind) {
        this.trashHelper = trashHelper;
        this.sourceId = sourceId;
        this.isFile = isFile;
        this.kind = kind;
    }

    @Override
    public void run() {
        // The selection holds only this item, marked as a file or a folder by isFile.
        SelectedItems items = new SelectedItems();
        items.addItem(sourceId, isFile);
        TrashHelper.removeFromTrash(trashHelper, items);
    }

    @Override
    public void handleError(Throwable e) {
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
