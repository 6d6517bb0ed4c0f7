package listeners;

import android.view.View;

import app.dialogs.ChangeAvatarDialog;
import app.dialogs.VerifyEmailDialog;
import app.preview.FilePreviewFragment;

import com.lanvilor.syncadapter.SyncService;
import com.lanvilor.terms.DetailsTermsActivity;
import com.lanvilor.views.placeholders.PlaceholderActionView;

/**
 * Click listener shared by several screens; kind picks the handler and target must be the type
 * that case casts to.
 */
public final class AltActionClickListener implements View.OnClickListener {
    public final int kind;
    public final Object target;

    public AltActionClickListener(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 1:
                ChangeAvatarDialog.onTakePhotoClicked((ChangeAvatarDialog) target, view);
                return;
            // The resend button of the verify-email dialog asks for a new mail and closes it.
            case 2:
                SyncService.verifyUserEmail();
                ((VerifyEmailDialog) target).getDialog().dismiss();
                return;
            case 3:
                FilePreviewFragment.onGenerateClick((FilePreviewFragment) target, view);
                return;
            case 4:
                DetailsTermsActivity.onLaterClick((DetailsTermsActivity) target, view);
                return;
            case 5:
                PlaceholderActionView.onButtonClick((PlaceholderActionView) target, view);
                return;
            default:
                throw new IllegalArgumentException("Unknown click kind " + kind);
        }
    }
}
