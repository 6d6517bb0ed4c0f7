/*
 * Finishes an email-screen step once it is known whether the account exists. It clears the held
 * activity's SmartLock controller callback and dialog, hides progress, records on the shared auth
 * info that the user is new when no account exists, and opens the password form or the full-name
 * form.
 */
package com.lanvilor.activities.authenticator;

import com.lanvilor.controllers.AuthenticatorController;
import com.lanvilor.utils.ProgressDialogUtils;
import app.tasks2.TargetCallback;

public final class EmailSmartLockCallback implements TargetCallback {

    public final EmailEditActivity activity;
    public final boolean hasAccount;

    public EmailSmartLockCallback(EmailEditActivity activity, boolean hasAccount) {
        this.activity = activity;
        this.hasAccount = hasAccount;
    }
    
    @Override
    public final void accept(Object obj) {
        // The activity passed in drives progress and navigation, while controller cleanup uses the
        // activity held in the field.
        EmailEditActivity resultActivity = (EmailEditActivity) obj;
        if (activity.smartLockController != null) {
            activity.smartLockController.setConnectionCallback(null);
            activity.smartLockController.hideDialog();
        }
        ProgressDialogUtils.hideProgress(resultActivity);
        AuthenticatorController.getInstance().getAuthInfo().setNewUser(!hasAccount);
        if (hasAccount) {
            AuthenticatorController.getInstance().openEnterPasswordForm(resultActivity);
        } else {
            AuthenticatorController.getInstance().openFullNameForm(resultActivity);
        }
    }
}
