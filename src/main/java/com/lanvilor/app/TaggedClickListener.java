/*
 * Routes a click to one of several owner objects based on the integer id fixed at construction, so
 * one listener class can serve unrelated screens. The owner is stored as a plain Object and cast
 * to the type its id expects when clicked.
 */
package com.lanvilor.app;

import app.dialogs.ChangeEmailDialog;
import app.dialogs.UpdateDialogFragment;

import android.view.View;

import com.lanvilor.reader.pdf.PaginationView;

public final class TaggedClickListener implements View.OnClickListener {
    public final int id;
    public final Object owner;

    public TaggedClickListener(Object owner, int id) {
        this.id = id;
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        // The id picks both the action and the type the owner is cast to. Pairing an id with an
        // owner of another type throws ClassCastException when clicked. Any id outside 0 to 3
        // falls through to the pagination handler.
        switch (this.id) {
            case 0:
                ChangeSettingsFragment.openUploadDataPlanDialog((ChangeSettingsFragment) this.owner, view);
                break;
            case 1:
                TutorialFragment tutorialFragment = (TutorialFragment) this.owner;
                // Flips the checkbox's current state, so repeated clicks alternate it.
                tutorialFragment.searchCheckBox.setChecked(!tutorialFragment.searchCheckBox.isChecked());
                break;
            case 2:
                ChangeEmailDialog changeEmailDialog = (ChangeEmailDialog) this.owner;
                int flags = ChangeEmailDialog.DEFAULT_FLAGS;
                changeEmailDialog.getDialog().cancel();
                break;
            case 3:
                UpdateDialogFragment updateDialogFragment = (UpdateDialogFragment) this.owner;
                int i = UpdateDialogFragment.DEFAULT_FLAGS;
                updateDialogFragment.dismiss();
                break;
            default:
                PaginationView.onCurrentPageClick((PaginationView) this.owner, view);
                break;
        }
    }
}
