/*
 * Batch callback that starts a sync step once a batch has run: action 0 sends the trash through
 * SyncService, and action 1 or any other value schedules a deferred upload of changes.
 */
package app.actions;

import com.lanvilor.platform.BatchOperation;
import com.lanvilor.syncadapter.SyncService;

import java.util.HashSet;

public final class SyncStatusCallback implements BatchOperation.BatchCallback {

    public final int action;

    public SyncStatusCallback(int action) {
        this.action = action;
    }

    /**
     * Shared instances; MarkDeletingTask passes DELETE_ACTION to its batch.
     */
    public static final SyncStatusCallback DELETE_ACTION = new SyncStatusCallback(0);
    public static final SyncStatusCallback REFRESH_ACTION = new SyncStatusCallback(1);

    @Override
    public final void onChanged(HashSet unused) {
        switch (this.action) {
            case 0:
                SyncService.sendTrash();
                return;
            case 1:
            default:
                SyncService.uploadChangesDeferred();
                return;
        }
    }
}
