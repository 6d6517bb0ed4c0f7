/*
 * Puts a SmartLock login into EmailEditActivity's email field, then validates and submits it right
 * away.
 */
package com.lanvilor.activities.authenticator;

import android.widget.Button;

import app.tasks2.TargetCallback;
import com.lanvilor.utils.ViewUtils;

public final class SaveLoginCallback implements TargetCallback {

  public final EmailEditSmartLockListener owner;

  public final String login;

  public SaveLoginCallback(EmailEditSmartLockListener owner, String login) {
    this.owner = owner;
    this.login = login;
  }

  @Override
  public final void accept(Object obj) {
    EmailEditSmartLockListener owner = this.owner;
    // obj must be an EmailEditActivity or the cast throws ClassCastException; the text and the
    // submission both use the owner's activity.
    EmailEditActivity emailEditActivity = (EmailEditActivity) obj;
    ViewUtils.setText(owner.activity.emailField, login);
    emailEditActivity = owner.activity;
    Button button = emailEditActivity.nextButton;
    // Submission runs right after setText, so validation sees the login that was just written.
    emailEditActivity.validateAndSubmitEmail();
  }
}
