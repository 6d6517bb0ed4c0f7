/*
 * Dispatches click events from several authentication and settings screens through one listener
 * class. The mode chosen at construction decides what type the stored target is cast to and which
 * action runs. A target that does not match its mode fails with a ClassCastException on click.
 */
package app.authflow;

import app.dialogs.ChangeAvatarDialogBinding;
import app.dialogs.VerifyEmailDialog;

import app.async.Threads;
import consent.ConsentState;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.DialogFragment;

import com.lanvilor.activities.authenticator.NewAccountActivity;
import com.lanvilor.app.EditProfileFragment;
import com.lanvilor.authenticator.testing.TestingSettings;
import com.lanvilor.reader.views.NotificationBarView;
import com.lanvilor.sdk.wrapper.utils.GoogleAnalyticsUtils;
import com.lanvilor.terms.DetailsTermsActivity;
import com.lanvilor.views.placeholders.PlaceholderActionView;

public final class AuthClickHandler implements View.OnClickListener {
    public final Object target;
    public final int mode;

    public AuthClickHandler(Object target, int mode){
        this.mode = mode;
        this.target = target;
    }

    /**
     * Called when a view has been clicked.
     * @param v The view that was clicked.
     */
    @Override
    public final void onClick(View v) {
        Object obj = target;
        // Modes 0 to 4 each have their own branch, and every other value falls through to the
        // placeholder view handler.
        switch (mode) {
            case 0: {
                TestingSettings.handleRapidTaps((NewAccountActivity) obj);
                break;
            }
            case 1: {
                Fragment fragment = (EditProfileFragment) obj;
                GoogleAnalyticsUtils.getInstance().trackAppEvent("Settings", "Edit profile - Change profile image");
                ChangeAvatarDialogBinding dialog = new ChangeAvatarDialogBinding();
                Bundle args = new Bundle();
                // Request code 4 is stored both in the dialog arguments and as the target fragment
                // request code, so the result reaches the edit-profile fragment under the same
                // code.
                args.putInt("requestCode", 4);
                dialog.setArguments(args);
                dialog.setTargetFragment(fragment, 4);
                // The dialog is shown through the fragment's parent manager under the
                // "change_avatar" tag.
                dialog.show(fragment.getParentFragmentManager(), "change_avatar");
                break;
            }
            case 2: {
                DialogFragment dialog = (VerifyEmailDialog) obj;
                // Cancelling rather than dismissing the dialog lets any cancel listener on it run.
                dialog.getDialog().cancel();
                break;
            }
            case 3: {
                NotificationBarView.handleClick((NotificationBarView) obj, v);
                break;
            }
            case 4: {
                Activity activity = (DetailsTermsActivity) obj;
                // The consent state object is posted to the main thread before the terms activity
                // finishes.
                Threads.postToMain(ConsentState.INSTANCE);
                activity.finish();
                break;
            }
            // This handles mode 5 and any other unlisted value, passing the clicked view along
            // with the placeholder.
            default: PlaceholderActionView.onButtonClick((PlaceholderActionView) obj, v);
        }
    }
}
