package com.lanvilor.activities.authenticator;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

public final class AccountEditorActionListener implements TextView.OnEditorActionListener {

    public final AccountActivity activity;

    public AccountEditorActionListener(AccountActivity activity) {
        this.activity = activity;

    }

    /**
     * Only IME action Done submits, by clicking the action button, and consumes the event.
     * Other actions return false and are left to the system.
     */
    @Override
    public final boolean onEditorAction(TextView textview, int actionId, KeyEvent keyevent) {
        int j = AccountActivity.defaultFlag;
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            activity.onClick(activity.actionButton);
            return true;
        } else {
            return false;
        }
    }
}
