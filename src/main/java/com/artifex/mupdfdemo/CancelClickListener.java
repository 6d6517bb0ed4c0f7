package com.artifex.mupdfdemo;

import android.view.View;

import androidx.fragment.app.DialogFragment;

/**
 * The project's merged click lambdas (an R8 lambda group standing in a library package): kind
 * selects the body, target is the captured object.
 */
public final class CancelClickListener implements View.OnClickListener {
    public final Object target;
    public final int kind;

    public CancelClickListener(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void onClick(View v) {
        switch (kind) {
            // The cancel button of the change-password dialog closes it without a result.
            case 4:
                ((DialogFragment) target).getDialog().cancel();
                return;
            default:
                throw new IllegalStateException("Unknown kind " + kind);
        }
    }
}
