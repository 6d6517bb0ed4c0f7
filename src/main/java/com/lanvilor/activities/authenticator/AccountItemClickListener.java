/*
 * Any item click in the attached adapter view moves focus to the activity's password field,
 * whatever item, position or id was chosen.
 */
package com.lanvilor.activities.authenticator;

import android.view.View;
import android.widget.AdapterView;

public final class AccountItemClickListener implements AdapterView.OnItemClickListener {

    public final AccountActivity activity;

    public AccountItemClickListener(AccountActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onItemClick(AdapterView adapterview, View view, int i, long l) {
        activity.passwordField.requestFocus();

    }
}
