/*
 * Confirmation listener that, once the user confirms, moves the selected items to trash with the
 * local flag set to true, off the UI thread.
 */
package com.lanvilor.logic;

import app.actions.TrashHelper;

import app.dispatch.ConfirmationDialog;

import com.lanvilor.SelectedItems;
import com.lanvilor.sdk.wrapper.utils.PackageUtils;

import java.util.Objects;

public final class SelectedItemsTask implements ConfirmationDialog.ConfirmListener {
    public final ContentsLogic owner;
    public final SelectedItems items;

    public SelectedItemsTask(final ContentsLogic owner, final SelectedItems items) {
        this.owner = owner;
        this.items = items;
    }

    @Override
    public final void onConfirm() {
        final TrashHelper trashHelper = owner.trashHelper;
        // Throws on the confirming thread if the owner has no trash helper, before anything is
        // posted.
        Objects.requireNonNull(trashHelper);
        PackageUtils.runInNotUIThread(() -> TrashHelper.moveToTrash(trashHelper, true, items));
    }
}
