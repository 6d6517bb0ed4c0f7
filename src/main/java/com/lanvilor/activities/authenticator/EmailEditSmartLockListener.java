/*
 * Receives credentials picked in SmartLock for EmailEditActivity and copies them into the shared
 * AuthInfo. A SaveLoginCallback then fills in the email on the activity and submits it.
 */
package com.lanvilor.activities.authenticator;

import android.text.TextUtils;

import app.async.Threads;
import com.lanvilor.controllers.AuthenticatorController;
import com.lanvilor.controllers.ISmartLock;
import com.lanvilor.social.AuthInfo;

class EmailEditSmartLockListener implements ISmartLock.CredentialSmartLockListener {
  final EmailEditActivity activity;

  EmailEditSmartLockListener(EmailEditActivity emailEditActivity) {
    this.activity = emailEditActivity;
  }

  /**
   *  Provide credentials from SmartLock
   *
   *  @param login login
   *  @param password password
   *  @param fullName full name
   */
  @Override
  public void handleCredential(String login, String password, String fullName) {
    // A null or empty login ignores the whole credential, so AuthInfo keeps its earlier values.
    if (!TextUtils.isEmpty(login)) {
      AuthInfo authInfo = AuthenticatorController.getInstance().getAuthInfo();
      authInfo.setLogin(login);
      authInfo.setPassword(password);
      authInfo.setFullName(fullName);

      // SaveLoginCallback carries the login so that it can set the field and submit once it runs
      // on the activity.
      Threads.runOnActivity(this.activity, new SaveLoginCallback(this, login));
    }
  }

  @Override
  public void onCancelableCredentialDialog() {
    // Cancelling only hides the dialog and leaves AuthInfo unchanged.
    this.activity.smartLockController.hideDialog();
  }
}
