package listeners;

import android.app.Activity;
import android.view.View;

import androidx.fragment.app.DialogFragment;

import app.dialogs.ChangeNameDialog;
import app.share.SearchUsersFragment;

import com.lanvilor.terms.DetailsGDPRActivity;

/**
 * Click listener shared by several screens; kind picks the handler and target must be the type
 * that case casts to.
 */
public final class GdprAcceptListener implements View.OnClickListener {
    public final int kind;
    public final Object target;

    public GdprAcceptListener(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 3: {
                // Cancel button: cancels the dialog, so a registered cancel listener still runs.
                DialogFragment dialogFragment = (ChangeNameDialog) target;
                dialogFragment.getDialog().cancel();
                return;
            }
            case 7: {
                // Toolbar navigation closes the search dialog.
                DialogFragment dialogFragment = (SearchUsersFragment) target;
                dialogFragment.dismiss();
                return;
            }
            case 9: {
                // Accept: RESULT_OK is set before finish() so the caller receives it.
                Activity activity = (DetailsGDPRActivity) target;
                activity.setResult(Activity.RESULT_OK);
                activity.finish();
                return;
            }
            default:
                throw new IllegalArgumentException("Unknown click kind " + kind);
        }
    }
}
