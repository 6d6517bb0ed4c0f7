package snackbar;

import com.lanvilor.syncadapter.SyncService;

/**
 * Runs when the undo snackbar of trashed items goes away: the trash changes are sent.
 */
public final class SnackbarCallback implements Runnable {
    public static final SnackbarCallback INSTANCE = new SnackbarCallback();

    private SnackbarCallback() {
    }

    @Override
    public void run() {
        SyncService.sendTrash();
    }
}
