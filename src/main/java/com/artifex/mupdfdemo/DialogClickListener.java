/*
 * A dialog button listener with two routes. Kind 0 sends the dialog and button index to
 * MuPDFActivity, and any nonzero kind sends them to MuPDFPageView, so the target must be of the
 * matching type.
 */
package com.artifex.mupdfdemo;

import android.content.DialogInterface;

public final class DialogClickListener implements DialogInterface.OnClickListener {
	public final int kind;
	public final Object target;

	public DialogClickListener(Object target, int kind) {
		this.kind = kind;
		this.target = target;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		if (kind != 0) {
			MuPDFPageView.handleDialogClick((MuPDFPageView) target, dialog, which);
		} else {
			MuPDFActivity.handleDialogClick((MuPDFActivity) target, dialog, which);
		}
	}
}
