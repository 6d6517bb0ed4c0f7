package com.artifex.mupdfdemo;

import app.dialogs.ChangeEmailDialogBinding;
import app.dialogs.ChangeNameDialog;
import app.dialogs.OpenWithDialog;

import android.app.Activity;
import android.content.DialogInterface;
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
import com.lanvilor.sdk.wrapper.utils.PackageUtils;
import com.lanvilor.terms.DetailsGDPRActivity;
import com.lanvilor.utils.UserUtils;
import com.lanvilor.views.items.list.ListItemsPresenter;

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
				ListItemsPresenter.openMenuForView((ListItemsPresenter) target, view);
				return;
			case 0:
				MuPDFActivity.handleSecondaryClick((MuPDFActivity) target, view);
				return;
			case 1: {
				// A cancel button: the target is the dialog it cancels.
				DialogInterface dialog = (DialogInterface) target;
				dialog.cancel();
				return;
			}
			case 2:
				AuthenticatorActivity.handleSecondaryClick((AuthenticatorActivity) target, view);
				return;
			case 3: {
				Fragment fragment = (EditProfileFragment) target;
				GoogleAnalyticsUtils.getInstance().trackAppEvent("Settings", "Edit profile - Change email");
				// Email is read when clicked and passed as the "email" argument. Request code 1
				// goes both into the arguments and to setTargetFragment, so the two must agree.
				String email = UserUtils.getUserEmail();
				ChangeEmailDialogBinding dialog = new ChangeEmailDialogBinding();
				Bundle bundle = new Bundle();
				bundle.putString("email", email);
				bundle.putInt("requestCode", 1);
				dialog.setArguments(bundle);
				dialog.setTargetFragment(fragment, 1);
				dialog.show(fragment.getParentFragmentManager(), "change_email");
				return;
			}
			case 4:
				SelectLocalFilesFragment.onCancelClicked((SelectLocalFilesFragment) target, view);
				return;
			case 5:
				ShareFolderPrefs.onCopyClick((ShareFolderPrefs) target, view);
				return;
			case 6:
				ChangeNameDialog.onChangeClicked((ChangeNameDialog) target, view);
				return;
			case 7:
				OpenWithDialog.handleSecondaryClick((OpenWithDialog) target, view);
				return;
			case 8: {
				// The drawer's sign-in button: the login prompt is posted to the UI thread and the
				// drawer closes at once (the body of ReaderDrawerController.signIn).
				ReaderDrawerController controller = (ReaderDrawerController) target;
				PackageUtils.runInUIThread(UserUtils::promptLogin);
				controller.close();
				return;
			}
			case 9:
				// Kind 12 in MultiTargetClickListener calls this same handler.
				NotificationBarView.handleClick((NotificationBarView) target, view);
				return;
			case 10: {
				Activity activity = (DetailsGDPRActivity) target;
				// The result is set before finish() so the caller receives it.
				activity.setResult(Activity.RESULT_CANCELED);
				activity.finish();
				return;
			}
		}
	}
}
