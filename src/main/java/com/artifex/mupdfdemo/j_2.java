package com.artifex.mupdfdemo;

import android.view.View;

import app.dialogs.ChangeNameDialog;

import com.lanvilor.views.items.list.ListItemsPresenter;

/**
 * The project's merged click lambdas (an R8 lambda group standing in a library package): kind
 * selects the body, target is the captured object.
 */
public final class j_2 implements View.OnClickListener {
    public final Object target;
    public final int kind;

    public j_2(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void onClick(View v) {
        switch (kind) {
            // The change button of the change-name dialog.
            case 6:
                ChangeNameDialog.onChangeClicked((ChangeNameDialog) target, v);
                return;
            // The overflow button of a list row opens the row's menu.
            case 11:
                ListItemsPresenter.openMenuForView((ListItemsPresenter) target, v);
                return;
            default:
                throw new IllegalStateException("Unknown kind " + kind);
        }
    }
}
