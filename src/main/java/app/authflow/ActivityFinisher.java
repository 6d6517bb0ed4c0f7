/*
 * Closes the account-editing screens through the TargetCallback interface, with one shared
 * instance per screen kind. The mode chooses which activity type the accepted object is cast to,
 * and so how the screen closes.
 */
package app.authflow;

import app.tasks2.TargetCallback;

import android.app.Activity;

import com.lanvilor.activities.authenticator.EmailEditActivity;
import com.lanvilor.activities.authenticator.FullNameEditActivity;

public final class ActivityFinisher implements TargetCallback {
    public static final ActivityFinisher emailEditFinisher = new ActivityFinisher(0);
    public static final ActivityFinisher fullNameEditFinisher = new ActivityFinisher(1);
    public final int mode;

    public ActivityFinisher(int mode){
        this.mode = mode;
    }

    @Override
    public final void accept(Object obj) {
        // Mode 0 reports RESULT_OK before finishing so the caller sees a successful edit. Any
        // other mode finishes the full-name screen without setting a result.
        switch (mode) {
            case 0: {
                EmailEditActivity activity = (EmailEditActivity) obj;
                activity.setResult(Activity.RESULT_OK);
                activity.finish();
                break;
            }
            default: ((FullNameEditActivity) obj).finish();
        }
    }
}
