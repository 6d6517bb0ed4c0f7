package app.tasks;

import com.lanvilor.fragments.TrashFragment;

import sync.TrashSyncStatusEvent;

/**
 * Trash screen work run on its view: kind 2 shows the sync state of the event, any other kind
 * refreshes the trash.
 */
public final class TrashSyncRunnable implements Runnable {
    private final TrashFragment fragment;
    private final TrashSyncStatusEvent event;
    private final int kind;

    public TrashSyncRunnable(TrashFragment fragment, TrashSyncStatusEvent event, int kind) {
        this.fragment = fragment;
        this.event = event;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (kind == 2) {
            TrashFragment.updateSyncState(fragment, event);
        } else {
            TrashFragment.refreshTrash(fragment);
        }
    }
}
