/*
 * On confirmation, flips the settings fragment's download-preview checkbox and saves its new
 * checked state to the download preferences.
 */
package com.lanvilor.app;

import app.dispatch.ConfirmationDialog;

import com.lanvilor.sdk.wrapper.utils.PackageUtils;

import java.util.Objects;

public final class ToggleCallback implements ConfirmationDialog.ConfirmListener {
    public final ChangeSettingsFragment owner;

    public ToggleCallback(ChangeSettingsFragment fragment) {
        this.owner = fragment;
    }
    @Override
    public final void onConfirm() {
        // Confirming toggles the fragment's download preview checkbox.
        this.owner.downloadPreviewCheckBox.toggle();
        Objects.requireNonNull(this.owner);
        // The checkbox is read after it is toggled, so the saved preference matches the new state.
        PackageUtils.getDownloadPrefs().downloadPreviewFiles().put(this.owner.downloadPreviewCheckBox.isChecked());
    }
}
