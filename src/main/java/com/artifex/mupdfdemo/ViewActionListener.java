/*
 * A view click listener that dispatches on kind. Kinds 1 and 4 cancel a dialog: kind 1 cancels the
 * target Dialog itself, and kind 4 cancels the Dialog owned by a ChangePasswordDialog fragment.
 * The other kinds pass the clicked view to a static handler on the target's type.
 */
package com.artifex.mupdfdemo;

import app.dialogs.ChangePasswordDialog;
import app.dialogs.OpenWithDialog;

import android.app.Dialog;
import android.view.View;

import androidx.fragment.app.DialogFragment;

import com.lanvilor.activities.authenticator.AuthenticatorActivity;
import com.lanvilor.core.ShareFolderPrefs;
import com.lanvilor.reader.views.NotificationBarView;

public final class ViewActionListener implements View.OnClickListener {
	public final int kind;
	public final Object target;

	public ViewActionListener(Object target, int kind) {
		this.kind = kind;
		this.target = target;
	}

	@Override
	public final void onClick(View view) {
		switch (kind) {
			// Kinds other than 0 to 5 route to NotificationBarView.runRejectAction.
			default:
				NotificationBarView.runRejectAction((NotificationBarView) target, view);
				return;
			case 0:
				MuPDFActivity.handleViewActionClick((MuPDFActivity) target, view);
				return;
			case 1:
				((Dialog) target).cancel();
				return;
			case 2:
				AuthenticatorActivity.handleViewActionClick((AuthenticatorActivity) target, view);
				return;
			case 3:
				ShareFolderPrefs.onShareLinkClick((ShareFolderPrefs) target, view);
				return;
			case 4: {
				DialogFragment dialogFragment = (ChangePasswordDialog) target;
				// Cancels the dialog returned by getDialog(); the clicked view is not used.
				dialogFragment.getDialog().cancel();
				return;
			}
			case 5:
				OpenWithDialog.handleViewActionClick((OpenWithDialog) target, view);
				return;
		}
	}
}
