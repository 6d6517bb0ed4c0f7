/*
 * Serves a selection in two roles. As a confirmation listener it posts an ItemsSelectedEvent on
 * the event bus when the user confirms; as a batch callback it adds the selection's uri to the
 * changed set and schedules a deferred upload.
 */
package app.actions;

import app.dispatch.ConfirmationDialog;
import events.BusProvider;
import events.ItemsSelectedEvent;

import com.lanvilor.SelectedItems;
import com.lanvilor.platform.BatchOperation;
import com.lanvilor.syncadapter.SyncService;

import java.util.HashSet;

public final class SelectedItemsSync implements ConfirmationDialog.ConfirmListener, BatchOperation.BatchCallback {

    public final SelectedItems items;

    public SelectedItemsSync(SelectedItems items) {
        this.items = items;
    }

    @Override
    public void onConfirm() {
        SelectedItems items = this.items;

        BusProvider.getBus().post(new ItemsSelectedEvent(items));
    }

    @Override
    public void onChanged(HashSet changes) {
        SelectedItems items = this.items;
        if (items.getUri() != null) {
            changes.add(items.getUri());
        }
        SyncService.uploadChangesDeferred();
    }
}
