/*
 * Handles SmartLock connection events for EmailEditActivity. On connect it asks the activity's
 * controller for a sign-in. On suspension it clears the controller's connection callback, hides
 * its dialog, and schedules a follow-up action on the activity.
 */
package com.lanvilor.activities.authenticator;

import app.dispatch.ActionCallback;
import app.async.Threads;
import com.lanvilor.controllers.ISmartLock;
import com.lanvilor.controllers.SmartLockController;

import java.util.Objects;

class EmailEditConnectionListener implements ISmartLock.OnConnectionCallbacks {
  final EmailEditActivity activity;

  EmailEditConnectionListener(EmailEditActivity emailEditActivity) {
    this.activity = emailEditActivity;
  }

  @Override
  public void onConnected() {
    SmartLockController smartLockController = this.activity.smartLockController;
    // The activity's controller field may be null, so both handlers check it before using it.
    if (smartLockController != null) {
      smartLockController.requestSignin();
    }
  }

  @Override
  public void onConnectionSuspended() {
    EmailEditActivity emailEditActivity = this.activity;
    SmartLockController smartLockController = emailEditActivity.smartLockController;
    if (smartLockController != null) {
      smartLockController.setConnectionCallback(null);
      emailEditActivity.smartLockController.hideDialog();
    }
    emailEditActivity = this.activity;
    Objects.requireNonNull(emailEditActivity);
    ActionCallback actionCallback = new ActionCallback(emailEditActivity, 1);
    // ActionCallback code 1 runs on the activity after 200 ms, even when no controller was
    // present.
    Threads.runDelayed(emailEditActivity, actionCallback, 200L);
  }
}
