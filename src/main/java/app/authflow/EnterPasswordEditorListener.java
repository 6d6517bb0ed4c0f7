/*
 * Submits the password on the enter-password screen when the keyboard's Done action fires. The
 * submit callback runs through the activity-bound thread helper.
 */
package app.authflow;

import app.async.Threads;
import app.login.SubmitPasswordCallback;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.lanvilor.activities.authenticator.EnterPasswordEditActivity;

public final class EnterPasswordEditorListener implements TextView.OnEditorActionListener {
    public final EnterPasswordEditActivity activity;

    public EnterPasswordEditorListener(EnterPasswordEditActivity activity){
        this.activity = activity;
    }

    @Override
    public final boolean onEditorAction(TextView view, int actionId, KeyEvent ev){
        // Returning false for other actions leaves them unconsumed, so the framework's default
        // handling still applies.
        if (actionId != EditorInfo.IME_ACTION_DONE) {
            return false;
        }
        // Returning true marks the Done action as consumed.
        Threads.runOnActivity(activity, new SubmitPasswordCallback(activity));
        return true;
    }
}
