package sync;

/**
 * Bus event: the sync of the trash started (in progress) or ended.
 */
public class TrashSyncStatusEvent {
    private final boolean inProgress;

    public TrashSyncStatusEvent(boolean inProgress) {
        this.inProgress = inProgress;
    }

    public boolean isInProgress() {
        return inProgress;
    }
}
