/*
 * Forwards view clicks to one of many screens. The constructor stores a target and an int kind,
 * and onClick casts the target to the type that kind names and calls its handler. Kinds 1, 4, 7, 8
 * and 10 ignore the clicked view and act on the target itself: they dismiss, check taps, open the
 * change-password or verify-email dialog, or go back. Kinds outside 0 to 13 fall to the default
 * branch, which expects a FavouriteButton. A mismatched target throws ClassCastException.
 */
package com.artifex.mupdfdemo;

import app.dialogs.ChangePasswordDialog;
import app.dialogs.ChangePasswordDialogBinding;
import app.dialogs.VerifyEmailDialog;
import app.dispatch.PreviewSwipeFragment;
import app.preview.SecondaryFragment;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.facebook.login.DeviceAuthDialog;
import com.lanvilor.NewFolderDialog;
import com.lanvilor.activities.AboutFragment;
import com.lanvilor.activities.SearchActivity;
import com.lanvilor.activities.authenticator.AuthenticatorActivity;
import com.lanvilor.app.EditProfileFragment;
import com.lanvilor.app.SettingsActivityFragment;
import com.lanvilor.authenticator.testing.TestingSettings;
import com.lanvilor.reader.pdf.PaginationView;
import com.lanvilor.reader.views.NotificationBarView;
import com.lanvilor.sdk.wrapper.utils.GoogleAnalyticsUtils;
import com.lanvilor.terms.DetailsTermsActivity;
import com.lanvilor.utils.UserUtils;
import com.lanvilor.views.FavouriteButton;

public final class MultiTargetClickListener implements View.OnClickListener {
	public final int kind;
	public final Object target;

	public MultiTargetClickListener(Object target, int kind) {
		this.kind = kind;
		this.target = target;
	}

	@Override
	public final void onClick(View view) {
		switch (kind) {
			default:
				FavouriteButton.handleClick((FavouriteButton) target, view);
				return;
			case 0:
				MuPDFActivity.handlePrimaryClick((MuPDFActivity) target, view);
				return;
			case 1:
				// Cancel button: dismissing reaches DeviceAuthDialog.onDismiss, which cancels the
				// login.
				((DeviceAuthDialog) target).dismiss();
				return;
			case 2:
				NewFolderDialog.onOkClicked((NewFolderDialog) target, view);
				return;
			case 3:
				PreviewSwipeFragment.onBackClick((PreviewSwipeFragment) target, view);
				return;
			case 4: {
				Fragment fragment = (AboutFragment) target;
				// The host activity is handed on here, not the clicked view.
				TestingSettings.handleRapidTaps(fragment.getActivity());
				return;
			}
			case 5:
				SearchActivity.handleClick((SearchActivity) target, view);
				return;
			case 6:
				AuthenticatorActivity.handlePrimaryClick((AuthenticatorActivity) target, view);
				return;
			case 7: {
				Fragment fragment = (EditProfileFragment) target;
				// The event is logged before the dialog is built, so it is recorded even if
				// showing the dialog fails.
				GoogleAnalyticsUtils.getInstance().trackAppEvent("Settings", "Edit profile - Change password");
				ChangePasswordDialogBinding dialog = new ChangePasswordDialogBinding();
				Bundle bundle = new Bundle();
				// Request code 3 is stored in the arguments and passed to setTargetFragment; both use 3 and
				// should change together.
				bundle.putInt("requestCode", 3);
				dialog.setArguments(bundle);
				dialog.setTargetFragment(fragment, 3);
				// The tag "change_password" identifies this dialog within the parent fragment
				// manager.
				dialog.show(fragment.getParentFragmentManager(), "change_password");
				return;
			}
			case 8: {
				Fragment fragment = (SettingsActivityFragment) target;
				// The email is read at click time, so the dialog gets the address stored at that
				// moment.
				VerifyEmailDialog.newInstance(UserUtils.getUserEmail()).show(fragment.getParentFragmentManager());
				return;
			}
			case 9:
				ChangePasswordDialog.onChangeClicked((ChangePasswordDialog) target, view);
				return;
			case 10: {
				Fragment fragment = (SecondaryFragment) target;
				// Back handling is delegated to the host activity instead of removing this
				// fragment directly.
				fragment.getActivity().onBackPressed();
				return;
			}
			case 11:
				PaginationView.onCurrentPageClick((PaginationView) target, view);
				return;
			case 12:
				NotificationBarView.handleClick((NotificationBarView) target, view);
				return;
			case 13:
				DetailsTermsActivity.handleClick((DetailsTermsActivity) target, view);
				return;
		}
	}
}
