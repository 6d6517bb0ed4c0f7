package com.artifex.mupdfdemo;

import android.view.View;

import app.dialogs.ChangePasswordDialog;
import app.dispatch.PreviewSwipeFragment;

import com.lanvilor.views.FavouriteButton;

/**
 * The project's merged click lambdas (an R8 lambda group standing in a library package): kind
 * selects the body, target is the captured object.
 */
public final class i_2 implements View.OnClickListener {
    public final Object target;
    public final int kind;

    public i_2(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void onClick(View v) {
        switch (kind) {
            // The up arrow of the preview's toolbar.
            case 3:
                PreviewSwipeFragment.onBackClick((PreviewSwipeFragment) target, v);
                return;
            // The change button of the change-password dialog.
            case 9:
                ChangePasswordDialog.onChangeClicked((ChangePasswordDialog) target, v);
                return;
            // A click on the favourite button.
            case 14:
                FavouriteButton.handleClick((FavouriteButton) target, v);
                return;
            default:
                throw new IllegalStateException("Unknown kind " + kind);
        }
    }
}
