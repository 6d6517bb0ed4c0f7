package com.lanvilor.activities.authenticator;

import android.view.KeyEvent;
import android.widget.TextView;

public final class AccountEditorActionListener implements TextView.OnEditorActionListener {

    public final AccountActivity activity;

    public AccountEditorActionListener(AccountActivity activity) {
        this.activity = activity;

    }

    /**
     * Only IME action 6 (Done) submits, by clicking the action button, and consumes the event.
     * Other actions return false and are left to the system.
     */
    @Override
    public final boolean onEditorAction(TextView textview, int i, KeyEvent keyevent) {
        AccountActivity accountactivity = activity;
        int j = AccountActivity.defaultFlag;
        boolean flag;
        // 6 is EditorInfo.IME_ACTION_DONE
        if (i == 6) {
            accountactivity.onClick(accountactivity.actionButton);
            flag = true;
        } else {
            flag = false;
        }
        return flag;
    }
}
