/*
 * Shared stateless click listener that only dismisses the dialog it was clicked in; the private
 * constructor makes the static instance the only one.
 */
package app.dialogs;

import android.content.DialogInterface;

public final class DismissClickListener implements DialogInterface.OnClickListener {
    public static final DismissClickListener instance = new DismissClickListener();

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int which) {
        dialogInterface.dismiss();
    }

    private DismissClickListener() {
    }
}
