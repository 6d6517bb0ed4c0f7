/*
 * First step of a rename: when run, the Task checks that the TrashHelper is present and posts a
 * FileRenameUpdate carrying the same values to the main thread, where the provider update is
 * built. Errors are rethrown wrapped in RuntimeException.
 */
package app.actions;

import app.async.Threads;
import app.tasks2.Task;

import java.util.Objects;

public final class FileRenameRequest implements Task {
    public final TrashHelper hTrash;
    public final String oldName;
    public final String newName;
    public final String parentId;
    public final String sourceId;
    public final boolean isLocal;
    public final boolean overwrite;

    public FileRenameRequest(TrashHelper hTrash, String oldName, String newName, boolean isLocal, boolean overwrite, String parentId, String sourceId) {
        this.hTrash = hTrash;
        this.oldName = oldName;
        this.newName = newName;
        this.isLocal = isLocal;
        this.overwrite = overwrite;
        this.parentId = parentId;
        this.sourceId = sourceId;
    }

    @Override
    public void handleError(Throwable error) {
        throw new RuntimeException(error);
    }

    @Override
    public final void run() {
        TrashHelper trashHelper = this.hTrash;
        String oldName = this.oldName;
        String newName = this.newName;
        boolean isLocal = this.isLocal;
        boolean overwrite = this.overwrite;
        String parentId = this.parentId;
        String sourceId = this.sourceId;

        // A null helper fails here, so nothing is posted.
        Objects.requireNonNull(trashHelper);

        // FileRenameUpdate takes its arguments in a different order from this constructor: newName
        // comes second and oldName last. Keep both lists in step when adding a field.
        Threads.postToMain(new FileRenameUpdate(trashHelper, newName, isLocal, parentId, sourceId, overwrite, oldName));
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
