/*
 * Receives the result of AuthenticatorController's login check for EmailEditActivity. A result is
 * forwarded as an EmailSmartLockCallback run on the activity. An error is shown on the UI thread
 * and followed by the same delayed ActionCallback code 1 that EmailEditConnectionListener uses.
 */
package com.lanvilor.activities.authenticator;

import android.app.Activity;

import app.async.Threads;
import app.dispatch.ActionCallback;
import com.lanvilor.controllers.AuthenticatorController;
import com.lanvilor.sdk.wrapper.utils.PackageUtils;

import java.util.Objects;

class LoginCheckCallback implements AuthenticatorController.CheckLoginCallback {
  final EmailEditActivity activity;

  LoginCheckCallback(EmailEditActivity emailEditActivity) {
    this.activity = emailEditActivity;
  }

  @Override
  public void onResult(boolean alreadyLoggedIn) {
    EmailEditActivity emailEditActivity = this.activity;
    int i = EmailEditActivity.defaultFlag;
    Objects.requireNonNull(emailEditActivity);
    // This class does not branch on alreadyLoggedIn; it only passes the flag into
    // EmailSmartLockCallback.
    final EmailSmartLockCallback emailSmartLockCallback = new EmailSmartLockCallback(emailEditActivity, alreadyLoggedIn);
    Threads.runOnActivity(emailEditActivity, emailSmartLockCallback);
  }

  @Override
  public void onError(Exception exception) {
    // ActivityRunnable binds the activity, so the error display and the rescheduling run together
    // through runInUIThread.
    PackageUtils.runInUIThread(new PackageUtils.ActivityRunnable(this.activity) {
      @Override
      public void run(Activity activity) {
        LoginCheckCallback.this.activity.showError(exception);
        EmailEditActivity emailEditActivity = LoginCheckCallback.this.activity;
        Objects.requireNonNull(emailEditActivity);
        // Once the error is shown, ActionCallback code 1 is queued with a 200 ms delay, the same
        // as the suspended-connection path.
        ActionCallback actionCallback = new ActionCallback(emailEditActivity, 1);
        Threads.runDelayed(emailEditActivity, actionCallback, 200L);
      }
    });
  }
}
