package com.facebook.login;

import android.content.DialogInterface;

/**
 * Project dialog-button callbacks merged by R8 (not Facebook code): kind selects the body, target
 * is the captured object.
 */
public final class DialogCancelListener implements DialogInterface.OnClickListener {
    public final Object target;
    public final int kind;

    public DialogCancelListener(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (kind) {
            // Cancel of the password-protected folder dialog: the dialog closes without a password.
            case 1:
                dialog.cancel();
                return;
            default:
                throw new IllegalStateException("Unknown kind " + kind);
        }
    }
}
