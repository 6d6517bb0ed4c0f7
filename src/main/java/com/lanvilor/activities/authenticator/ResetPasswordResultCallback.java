/*
 * Completes a password reset request for EnterPasswordEditActivity. Both outcomes first hide the
 * progress dialog. They then show a snackbar in the activity's content container with a timeout of
 * 5000: a fixed reset message on success, or the exception's message on error.
 */
package com.lanvilor.activities.authenticator;

import android.view.ViewGroup;

import app.ui.SnackbarHelper;
import com.lanvilor.app.R;
import com.lanvilor.controllers.AuthenticatorController;
import com.lanvilor.sdk.wrapper.utils.PackageUtils;
import com.lanvilor.utils.ProgressDialogUtils;

import java.util.Objects;

class ResetPasswordResultCallback implements AuthenticatorController.ResetPasswordCallback {
  final EnterPasswordEditActivity activity;

  ResetPasswordResultCallback(EnterPasswordEditActivity enterPasswordEditActivity) {
    this.activity = enterPasswordEditActivity;
  }

  @Override
  public void onResult() {
    ProgressDialogUtils.hideProgress(this.activity);

    SnackbarHelper sharedInstance = SnackbarHelper.getSharedInstance();
    ViewGroup contentContainer = this.activity.getContentContainer();
    int messageId = R.string.reset_password_message;
    // The error path uses the same 5000L timeout.
    long timeout = 5000L;
    Objects.requireNonNull(sharedInstance);
    sharedInstance.showMessage(contentContainer, PackageUtils.getString(messageId), timeout);
  }

  @Override
  public void onError(Exception exception) {
    ProgressDialogUtils.hideProgress(this.activity);
    // The exception must be non-null, because its message is read directly.
    SnackbarHelper.getSharedInstance().showMessage(this.activity.getContentContainer(), exception.getMessage(), 5000L);
  }
}
