/*
 * Routes a view click to one handler chosen by an int kind fixed at construction. On each click,
 * onClick casts the stored target to the type that kind expects and calls that type's handler.
 * Kinds outside 0 to 5 reach the default branch, which expects a NotificationBarView. Kind 1
 * builds a keep-or-remove dialog from user prefs, and kind 2 hands the target itself to
 * runInUIThread. A target that does not match its kind throws ClassCastException on the first
 * click.
 */
package com.artifex.mupdfdemo;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import app.dialogs.ChangeAvatarDialog;
import app.dialogs.KeepOrRemoveDialogBinding;
import app.preview.FilePreviewFragment;

import com.lanvilor.app.ChangeSettingsFragment;
import com.lanvilor.core.ShareFolderInvites;
import com.lanvilor.prefs.PrefsHolder;
import com.lanvilor.reader.views.NotificationBarView;
import com.lanvilor.sdk.wrapper.utils.PackageUtils;

public final class ActionClickListener implements View.OnClickListener {
	/**
	 * Selects the branch in onClick and cannot change after construction.
	 */
	public final int kind;
	/**
	 * Object the click is forwarded to; its runtime type must match kind.
	 */
	public final Object target;

	public ActionClickListener(Object target, int kind) {
		this.kind = kind;
		this.target = target;
	}

	@Override
	public final void onClick(View view) {
		// Although default is listed first, it only matches kinds without their own case, such as
		// 6 or -1.
		switch (kind) {
			default:
				NotificationBarView.handleClick((NotificationBarView) target, view);
				return;
			case 0:
				MuPDFActivity.handleActionClick((MuPDFActivity) target, view);
				return;
			case 1: {
				Fragment fragment = (ChangeSettingsFragment) target;
				boolean keepEnabled = PrefsHolder.getUserPrefs().isUseAlways().get();
				// 0 when disabled, 1 when the mode is 1, otherwise 2
				int actionType = 1;
				if (keepEnabled) {
					// Example: keep enabled with current action 3 gives actionType 2; with current
					// action 1 it stays 1.
					if (PrefsHolder.getUserPrefs().currentAction().get().intValue() != 1) {
						actionType = 2;
					}
				} else {
					actionType = 0;
				}
				KeepOrRemoveDialogBinding dialog = new KeepOrRemoveDialogBinding();
				Bundle bundle = new Bundle();
				// Request code 55 appears in the arguments and in setTargetFragment; keep both equal.
				bundle.putInt("requestCode", 55);
				bundle.putInt("action_type", actionType);
				dialog.setArguments(bundle);
				dialog.setTargetFragment(fragment, 55);
				// The fragment must be attached here, since getParentFragmentManager throws
				// IllegalStateException otherwise; the tag lets the manager find this dialog
				// later.
				dialog.show(fragment.getParentFragmentManager(), "dialogKeepRemove");
				return;
			}
			case 2:
				// For this kind the target must itself be a Runnable, and the clicked view is not
				// passed on.
				PackageUtils.runInUIThread((Runnable) this.target);
				return;
			case 3:
				ShareFolderInvites.onInviteClick((ShareFolderInvites) target, view);
				return;
			case 4:
				ChangeAvatarDialog.onRemoveClicked((ChangeAvatarDialog) target, view);
				return;
			case 5:
				FilePreviewFragment.onRetryClick((FilePreviewFragment) target, view);
				return;
		}
	}
}
