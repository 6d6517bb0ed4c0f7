package actions;

import app.dispatch.ConfirmationDialog;

import bus.UnsubscribeEvent;

import com.lanvilor.SelectedItems;

import events.BusProvider;

/**
 * Once the user confirms, the listings are told to stop following the shared items.
 */
public final class UnsubscribeCallback implements ConfirmationDialog.ConfirmListener {
    private final SelectedItems items;

    public UnsubscribeCallback(SelectedItems items) {
        this.items = items;
    }

    @Override
    public void onConfirm() {
        BusProvider.getInstance().post(new UnsubscribeEvent(items));
    }
}
