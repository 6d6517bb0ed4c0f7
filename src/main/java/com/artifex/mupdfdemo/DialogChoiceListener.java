package com.artifex.mupdfdemo;

import errors.ExceptionHandler;

import android.content.DialogInterface;

import com.facebook.login.LoginManager;
import com.facebook.login.widget.LoginButton;
import com.lanvilor.reader.pdf.NewSearchTask;

public final class DialogChoiceListener implements DialogInterface.OnClickListener {
	public final int kind;
	public final Object target;

	public DialogChoiceListener(Object target, int kind) {
		this.kind = kind;
		this.target = target;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		switch (kind) {
			case 0:
				MuPDFActivity.handleDialogChoice((MuPDFActivity) target, dialog, which);
				return;
			case 1: {
				LoginManager loginManager = (LoginManager) target;
				// If LoginButton.b_2 is already flagged as crashing, l() is skipped. Any throwable
				// from l() is reported under that class and goes no further than this click.
				if (!ExceptionHandler.isCrashing(LoginButton.b_2.class)) {
					try {
						loginManager.l();
						return;
					} catch (Throwable e) {
						ExceptionHandler.handleThrowable(e, LoginButton.b_2.class);
					}
				}

				return;
			}
			// Although written last, default catches every kind except 0 and 1.
			default:
				NewSearchTask.handleDialogChoice((NewSearchTask) target, dialog, which);
				return;
		}
	}
}
