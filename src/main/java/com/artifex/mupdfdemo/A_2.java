package com.artifex.mupdfdemo;

import android.view.View;
import android.widget.CheckBox;

import app.dialogs.ChangeEmailDialog;
import app.dialogs.KeepFileDialogFragment;

import com.lanvilor.app.ChangeSettingsFragment;

/**
 * Click listener shared by several screens; kind picks the handler and target must be the type
 * that case casts to.
 */
public final class A_2 implements View.OnClickListener {
    public final int kind;
    public final Object target;

    public A_2(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 1:
                ChangeSettingsFragment.openDownloadDataPlanDialog((ChangeSettingsFragment) target, view);
                return;
            case 3:
                ChangeEmailDialog.onChangeClicked((ChangeEmailDialog) target, view);
                return;
            case 4:
                // The checkbox state is kept in the arguments, where the button click reads it.
                ((KeepFileDialogFragment) target).getArguments().putBoolean("checkbox_state",
                        ((CheckBox) view).isChecked());
                return;
            default:
                throw new IllegalArgumentException("Unknown click kind " + kind);
        }
    }
}
