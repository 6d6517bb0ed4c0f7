package com.artifex.mupdfdemo;

import android.content.DialogInterface;

import com.facebook.internal.instrument.crashshield.CrashShieldHandler;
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
				// If this listener is already flagged as crashing, logOut() is skipped. Any throwable
				// from logOut() is reported under it and goes no further than this click.
				if (!CrashShieldHandler.isObjectCrashing(this)) {
					try {
						loginManager.logOut();
						return;
					} catch (Throwable e) {
						CrashShieldHandler.handleThrowable(e, this);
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
