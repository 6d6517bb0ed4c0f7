package app.login;

import app.tasks2.TargetCallback;

import com.lanvilor.activities.authenticator.EnterPasswordEditActivity;

/**
 * Submits the password typed on the password form once the form is still alive: the fields are
 * read from the activity given here, the progress and the login run on the target.
 */
public final class SubmitPasswordCallback implements TargetCallback<EnterPasswordEditActivity> {
    public final EnterPasswordEditActivity activity;

    public SubmitPasswordCallback(EnterPasswordEditActivity activity) {
        this.activity = activity;
    }

    @Override // app.tasks2.TargetCallback
    public void accept(EnterPasswordEditActivity target) {
        EnterPasswordEditActivity.submitPassword(this.activity, target);
    }
}
