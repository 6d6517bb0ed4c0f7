package com.artifex.mupdfdemo;

import app.dialogs.ChangeEmailDialogBinding;
import app.dialogs.ChangeNameDialog;
import app.dialogs.OpenWithDialog;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.lanvilor.activities.authenticator.AuthenticatorActivity;
import com.lanvilor.app.EditProfileFragment;
import com.lanvilor.app.SelectLocalFilesFragment;
import com.lanvilor.core.ShareFolderPrefs;
import com.lanvilor.drawer.ReaderDrawerController;
import com.lanvilor.reader.views.NotificationBarView;
import com.lanvilor.sdk.wrapper.utils.GoogleAnalyticsUtils;
import com.lanvilor.terms.DetailsGDPRActivity;
import com.lanvilor.utils.AccountUtils;
import com.lanvilor.views.items.list.ListItemsPresenter;

import loading.BitmapLoader;

/**
 * Same kind and target pairing as the other listeners: target must match the cast in the chosen
 * case, or the click throws ClassCastException.
 */
public final class SecondaryClickListener implements View.OnClickListener {
	public final int kind;
	public final Object target;

	public SecondaryClickListener(Object target, int kind) {
		this.kind = kind;
		this.target = target;
	}

	@Override
	public final void onClick(View view) {
		switch (kind) {
			// Any kind other than 0 to 10 casts target to ListItemsPresenter.
			default:
				ListItemsPresenter.handleClick((ListItemsPresenter) target, view);
				return;
			case 0:
				MuPDFActivity.handleSecondaryClick((MuPDFActivity) target, view);
				return;
			case 1: {
				BitmapLoader bitmapLoader = (BitmapLoader) target;
				int state = BitmapLoader.STATE;
				bitmapLoader.cancel();
				return;
			}
			case 2:
				AuthenticatorActivity.handleSecondaryClick((AuthenticatorActivity) target, view);
				return;
			case 3: {
				Fragment fragment = (EditProfileFragment) target;
				int state = EditProfileFragment.STATE;
				GoogleAnalyticsUtils.getInstance().trackEvent("Settings", "Edit profile - Change email");
				// Email is read when clicked and passed as the "email" argument. Request code 1
				// goes both into the arguments and to l1, so the two must agree.
				String email = AccountUtils.getUserEmail();
				ChangeEmailDialogBinding dialog = new ChangeEmailDialogBinding();
				Bundle bundle = new Bundle();
				bundle.putString("email", email);
				bundle.putInt("requestCode", 1);
				dialog.c1(bundle);
				dialog.l1(fragment, 1);
				dialog.C1(fragment.N(), "change_email");
				return;
			}
			case 4:
				SelectLocalFilesFragment.handleClick((SelectLocalFilesFragment) target, view);
				return;
			case 5:
				ShareFolderPrefs.handleSecondaryClick((ShareFolderPrefs) target, view);
				return;
			case 6:
				ChangeNameDialog.handleClick((ChangeNameDialog) target, view);
				return;
			case 7:
				OpenWithDialog.handleSecondaryClick((OpenWithDialog) target, view);
				return;
			case 8:
				ReaderDrawerController.handleClick((ReaderDrawerController) target, view);
				return;
			case 9:
				// Kind 12 in MultiTargetClickListener calls this same handler.
				NotificationBarView.handleClick((NotificationBarView) target, view);
				return;
			case 10: {
				Activity activity = (DetailsGDPRActivity) target;
				int state = DetailsGDPRActivity.STATE;
				// Result 0 is Activity.RESULT_CANCELED. It is set before finish() so the caller
				// receives it.
				activity.setResult(0);
				activity.finish();
				return;
			}
		}
	}
}
