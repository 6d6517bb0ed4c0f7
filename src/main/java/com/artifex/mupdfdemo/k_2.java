package com.artifex.mupdfdemo;

import android.view.View;

import app.dialogs.ChangeAvatarDialog;
import app.preview.FilePreviewFragment;

/**
 * The project's merged click lambdas (an R8 lambda group standing in a library package): kind
 * selects the body, target is the captured object.
 */
public final class k_2 implements View.OnClickListener {
    public final Object target;
    public final int kind;

    public k_2(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void onClick(View v) {
        switch (kind) {
            // The action of an undo snackbar runs the undo.
            case 2:
                if (target != null) {
                    ((Runnable) target).run();
                }
                return;
            // The remove entry of the change-avatar dialog.
            case 4:
                ChangeAvatarDialog.onRemoveClicked((ChangeAvatarDialog) target, v);
                return;
            // The Retry of a preview whose download failed.
            case 5:
                FilePreviewFragment.onRetryClick((FilePreviewFragment) target, v);
                return;
            default:
                throw new IllegalStateException("Unknown kind " + kind);
        }
    }
}
