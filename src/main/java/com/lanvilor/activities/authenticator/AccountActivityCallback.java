/*
 * Once the permission is granted, sets up email auto-completion on the activity's email and
 * password fields; the denied case is handled by the inherited superclass behaviour.
 */
package com.lanvilor.activities.authenticator;

import com.lanvilor.utils.CommonUtils;
import permission.PermissionDispatcher;

class AccountActivityCallback extends PermissionDispatcher.ToastDeniedCallback {

	final AccountActivity activity;

    AccountActivityCallback(AccountActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onGranted() {
        CommonUtils.setupEmailAutoComplete(activity.emailField, activity.passwordField);
    }
}
