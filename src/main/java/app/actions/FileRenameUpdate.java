/*
 * Second step of a rename: writes the new name to the provider in one BatchOperation. Once the
 * batch has run, control passes to RenameFileTask, which moves the cached export copy and
 * schedules an upload. An invalid name ends the run silently, with no update and no callback.
 */
package app.actions;

import app.dispatch.RemoveCallback;
import app.tasks2.Task;

import android.content.ContentValues;
import android.net.Uri;

import com.lanvilor.platform.BatchOperation;
import com.lanvilor.provider.CloudContract;
import com.lanvilor.utils.CommonUtils;

import java.util.Objects;

public final class FileRenameUpdate implements Task {
    public final TrashHelper hTrash;
    public final String name;
    public final boolean isLocal;
    public final String parentId;
    public final String fileId;
    public final boolean overwrite;
    public final String oldName;

    public FileRenameUpdate(TrashHelper hTrash, String newName, boolean isLocal, String parentId, String sourceId, boolean overwrite, String oldName) {
        this.hTrash = hTrash;
        this.name = newName;
        this.isLocal = isLocal;
        this.parentId = parentId;
        this.fileId = sourceId;
        this.overwrite = overwrite;
        this.oldName = oldName;
    }

    @Override
    public void handleError(Throwable error) {
        throw new RuntimeException(error);
    }

    @Override
    public final void run() {
        TrashHelper trashHelper = this.hTrash;
        String newName = this.name;
        boolean isLocal = this.isLocal;
        String parentId = this.parentId;
        String sourceId = this.fileId;
        boolean overwrite = this.overwrite;
        String oldName = this.oldName;

        Objects.requireNonNull(trashHelper);

        // When validateFileName rejects the name, the method returns without any error or event.
        if (CommonUtils.validateFileName(newName)) {

            Uri uri;
            // isLocal selects a file row inside the parent folder; otherwise the id is treated as
            // a folder nested in the parent.
            if (isLocal) {
                uri = CloudContract.Files2.getFolderFileUri(parentId, sourceId);
            } else {
                uri = CloudContract.Folders.getNestedFolderUri(parentId, sourceId);
            }

            BatchOperation batch = new BatchOperation();
            ContentValues attValue = RemoveCallback.contentValuesOf("name", newName);

            // With overwrite set, the search query row for the same id also gets the new name. It
            // is queued before the main update, so both go in one batch.
            if(overwrite) {
                ContentValues values = RemoveCallback.contentValuesOf("name", newName);
                batch.addUpdate(CloudContract.Files2.getSearchQueryUri(sourceId), values, null, null);
            }

            batch.addUpdate(uri, attValue, null, null);
            // RenameFileTask runs as the batch callback, so the cache and broadcast work starts
            // only after the batch has run.
            batch.execute(new RenameFileTask(trashHelper, sourceId, oldName, newName));
        }
    }

    @Override
    public void onBeforeStart() {

    }

    @Override
    public void onComplete() {

    }

    @Override
    public void safeExecute() {
        android.support.v4.media.SafeTaskRunner.execute(this);
    }

    @Override
    public void onFinished() {

    }
}
