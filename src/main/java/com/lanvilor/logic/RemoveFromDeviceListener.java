/*
 * Confirmation listener that moves the chosen items to the trash off the UI thread once the user
 * confirms.
 */
package com.lanvilor.logic;

import app.actions.TrashHelper;
import app.dispatch.ConfirmationDialog;

import com.lanvilor.SelectedItems;
import com.lanvilor.sdk.wrapper.utils.PackageUtils;

/**
 * Once the user confirms, the items are removed from the device in the background.
 */
final class RemoveFromDeviceListener implements ConfirmationDialog.ConfirmListener {
    private final ContentsLogic logic;
    private final SelectedItems items;

    RemoveFromDeviceListener(ContentsLogic logic, SelectedItems items) {
        this.logic = logic;
        this.items = items;
    }

    @Override
    public void onConfirm() {
        // The helper is read from the logic when the user confirms, not when the listener is made.
        final TrashHelper helper = logic.trashHelper;
        PackageUtils.runInNotUIThread(() -> TrashHelper.moveToTrash(helper, true, items));
    }
}
