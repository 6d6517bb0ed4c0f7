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
        EmailEditActivity emaileditactivity = activity;
        boolean flag = hasAccount;
        // The constructor's activity owns the Smart Lock controller, while obj gets the progress
        // hide and the next form.
        EmailEditActivity emaileditactivity1 = (EmailEditActivity) obj;
        // The controller may be null, so it is detached and its dialog hidden only when present.
        if (emaileditactivity.smartLockController != null) {
            emaileditactivity.smartLockController.setConnectionCallback(null);
            emaileditactivity.smartLockController.hideDialog();
        }
        ProgressDialogUtils.hideProgress(emaileditactivity1);
        // newUser is the inverse of hasAccount. Existing accounts go to the password form and new
        // ones to the full-name form.
        AuthenticatorController.getInstance().getAuthInfo().setNewUser(!flag);
        if (flag) {
            AuthenticatorController.getInstance().openEnterPasswordForm(emaileditactivity1);
        } else {
            AuthenticatorController.getInstance().openFullNameForm(emaileditactivity1);
        }
    }
}
