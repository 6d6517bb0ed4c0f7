/*
 * Handles the keyboard's Done action on the set-password screen by running a callback adapter in
 * mode 2 through the activity-bound thread helper.
 */
package app.authflow;

import app.async.Threads;
import app.model.CallbackAdapter;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.lanvilor.activities.authenticator.SetPasswordEditActivity;

public final class SetPasswordEditorListener implements TextView.OnEditorActionListener {
    public final SetPasswordEditActivity activity;

    public SetPasswordEditorListener(SetPasswordEditActivity activity){
        this.activity = activity;
    }

    @Override
    public final boolean onEditorAction(TextView view, int actionId, KeyEvent ev){
        // Actions other than Done are left unconsumed by returning false.
        if (actionId != EditorInfo.IME_ACTION_DONE) {
            return false;
        }
        // The return value true marks the Done action as consumed.
        Threads.runOnActivity(activity, new CallbackAdapter(activity, 2));
        return true;
    }
}
