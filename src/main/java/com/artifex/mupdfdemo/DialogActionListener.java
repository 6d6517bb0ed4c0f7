/*
 * A dialog button listener that dispatches on kind. Kind 0 forwards the dialog and the pressed
 * button index to MuPDFActivity. Every other kind treats the target as a SortDialog and posts a
 * SortModeSaveTask carrying that index to the main thread.
 */
package com.artifex.mupdfdemo;

import app.async.Threads;
import app.dialogs.SortDialog;
import app.dialogs.SortModeSaveTask;

import android.content.DialogInterface;

public final class DialogActionListener implements DialogInterface.OnClickListener {
	public final int kind;
	public final Object target;

	public DialogActionListener(Object target, int kind) {
		this.kind = kind;
		this.target = target;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		switch (kind) {
			default: {
				SortDialog sortDialog = (SortDialog) target;
				Threads.postToMain(new SortModeSaveTask(sortDialog, which));
				return;
			}
			case 0:
				MuPDFActivity.handleDialogAction((MuPDFActivity) target, dialog, which);
				return;
		}
	}
}
