/*
 * Finishes one of the two password screens through the TargetCallback interface, with a shared
 * instance for each. Both screens share the login-email base type, so only the cast differs by
 * mode.
 */
package app.authflow;

import app.tasks2.TargetCallback;

import com.lanvilor.activities.authenticator.EnterPasswordEditActivity;
import com.lanvilor.activities.authenticator.LoginEmailBaseActivity;
import com.lanvilor.activities.authenticator.SetPasswordEditActivity;

public final class LoginScreenCloser implements TargetCallback {
    public static final LoginScreenCloser enterPasswordCloser = new LoginScreenCloser(0);
    public static final LoginScreenCloser setPasswordCloser = new LoginScreenCloser(1);
    public final int mode;

    public LoginScreenCloser(int mode){
        this.mode = mode;
    }

    @Override
    public final void accept(Object obj) {
        LoginEmailBaseActivity activity;
        switch (mode) {
            case 0: {
                // Each cast checks that the object matches the screen kind for the mode. A wrong
                // type throws before finish is reached.
                activity = (EnterPasswordEditActivity) obj;
                break;
            }
            default: activity = (SetPasswordEditActivity) obj;
        }
        // Both modes end with the same finish call on the base type.
        activity.finish();
    }
}
