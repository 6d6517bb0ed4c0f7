/*
 * Marks one trash row as being deleted. It writes the STATE_DELETING value to the state column of
 * a trash file or trash folder uri in a BatchOperation, and after the batch runs, the
 * DELETE_ACTION callback asks SyncService to send the trash. Errors are rethrown wrapped in
 * RuntimeException.
 */
package app.actions;

import app.tasks2.Task;

import android.content.ContentValues;
import android.net.Uri;

import com.lanvilor.platform.BatchOperation;
import com.lanvilor.provider.CloudContract;

public final class MarkDeletingTask implements Task {

    public final String fileId;
    public final boolean isLocal;

    public MarkDeletingTask(String fileId, boolean isLocal) {
        this.fileId = fileId;
        this.isLocal = isLocal;
    }

    @Override
    public void handleError(Throwable error) {
        throw new RuntimeException(error);
    }

    @Override
    public final void run() {
        String fileId = this.fileId;
        boolean isLocal = this.isLocal;
        ContentValues value = new ContentValues();
        value.put("state", Integer.valueOf(CloudContract.StateValues.STATE_DELETING.getValue()));

        BatchOperation batch = new BatchOperation();
        Uri source;
        // isLocal picks the trash file uri; false treats the id as a trash folder.
        if (isLocal) {
            source = CloudContract.TrashUris.getTrashFileUri(fileId);
        } else {
            source = CloudContract.TrashUris.getTrashFolderUri(fileId);
        }
        batch.addUpdate(source, value, null, null);
        // sendTrash is triggered from the batch callback, so the sync starts only after this state
        // update has been executed.
        batch.execute(SyncStatusCallback.DELETE_ACTION);
    }

    @Override
    public void onComplete() {

    }

    @Override
    public void onBeforeStart() {

    }

    @Override
    public void safeExecute() {
        android.support.v4.media.SafeTaskRunner.execute(this);
    }

    @Override
    public void onFinished() {

    }
}
