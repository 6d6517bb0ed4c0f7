/*
 * Routes keyboard editor actions to one of two screens, chosen by the type given at construction.
 * EMAIL sends Done to the email screen's validate-and-submit step, and any other type sends Done
 * to the sign-up screen as a click on its action button. The target is cast according to type, so
 * the pair must match or the cast fails at the first editor action.
 */
package com.lanvilor.activities.authenticator;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.lanvilor.activities.BaseActivity;

public final class EditorActionDispatcher implements android.widget.TextView.OnEditorActionListener {

	public static final int SIGNUP = 1;
	public static final int EMAIL = 0;

	public final int type;
	public final Object target;

	public EditorActionDispatcher(BaseActivity target, int type) {
		this.type = type;
		this.target = target;

    }

	@Override
    public final boolean onEditorAction(TextView textview, int actionId, KeyEvent keyevent) {
        switch (type) {
            case EMAIL: {
                EmailEditActivity emailEditActivity = (EmailEditActivity) this.target;
				int j = EmailEditActivity.defaultFlag;
                // Only Done submits and consumes the event.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    emailEditActivity.validateAndSubmitEmail();
                    return true;
                }

                return false;
            }

            // Every type other than EMAIL lands here, not only SIGNUP.
            default: {
				NewAccountActivity newAccountActivity = (NewAccountActivity) this.target;
				int k = NewAccountActivity.NO_CODE;
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    newAccountActivity.onClick(newAccountActivity.actionButton);
                    return true;
                }
            }
        }

        return false;
    }
}
