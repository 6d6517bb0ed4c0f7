package background;

import com.lanvilor.app.SelectFolderActivity;

/**
 * Background work of the folder picker; kind picks the job.
 */
public final class RenameFileRunnable implements Runnable {
    public final SelectFolderActivity activity;
    public final String sourceId;
    public final int kind;

    public RenameFileRunnable(SelectFolderActivity activity, String sourceId, int kind) {
        this.activity = activity;
        this.sourceId = sourceId;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 3:
                // Gives the file the name chosen in the picker and syncs it.
                SelectFolderActivity.renameFileById(activity, sourceId);
                return;
            default:
                throw new IllegalArgumentException("Unknown kind " + kind);
        }
    }
}
