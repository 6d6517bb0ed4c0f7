package com.lanvilor.app;

import app.dispatch.ConfirmationDialog;

import java.util.Objects;

public final class ToggleCallback implements ConfirmationDialog.ConfirmListener {
    public final ChangeSettingsFragment.ToggleTarget owner;

    public ToggleCallback(ChangeSettingsFragment.ToggleTarget toggleTarget) {
        this.owner = toggleTarget;
    }
    @Override
    public final void onConfirm() {
        // Confirming toggles the download preview checkbox of the target's fragment.
        this.owner.fragment.downloadPreviewCheckBox.toggle();
        Objects.requireNonNull(this.owner.fragment);
        throw null;
    }
}
