/*
 * Permission callback for NewAccountActivity. When the permission is granted, it sets up email
 * autocomplete on the email field with the password field. Denial is handled by the inherited
 * ToastDeniedCallback.
 */
package com.lanvilor.activities.authenticator;

import permission.PermissionDispatcher;

import com.lanvilor.utils.CommonUtils;

class NewAccountFocusTask extends PermissionDispatcher.ToastDeniedCallback {
  final NewAccountActivity activity;

  NewAccountFocusTask(NewAccountActivity newAccountActivity) {
    this.activity = newAccountActivity;
  }

  @Override
  public void onGranted() {
    NewAccountActivity newAccountActivity = this.activity;
    // Both fields are read at the moment of the grant, so the activity's views must already be
    // assigned.
    CommonUtils.setupEmailAutoComplete(newAccountActivity.emailEdit, newAccountActivity.passwordEdit);
  }
}
