/*
 * First step of email login: collects an address, stores it in the AuthInfo shared through
 * AuthenticatorController, and continues through a SwitchableTask. validateAndSubmitEmail checks
 * the address, shows progress and posts the task to the main thread. onResume schedules an
 * ActionCallback 200 ms later, and showKeyboardIfNotConnected opens the soft keyboard only when
 * Smart Lock is absent or not connected.
 */
package com.lanvilor.activities.authenticator;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.Button;

import app.async.Threads;
import app.dispatch.ActionCallback;

import com.lanvilor.app.R;
import com.lanvilor.controllers.AuthenticatorController;
import com.lanvilor.controllers.SmartLockController;
import com.lanvilor.sdk.wrapper.utils.DoubleTapGuard;
import com.lanvilor.utils.ProgressDialogUtils;
import com.google.android.material.textfield.TextInputLayout;

import validation.InputValidator;

public class EmailEditActivity extends LoginEmailBaseActivity {
    public static final int defaultFlag = 0;

    AutoCompleteTextView emailField;

    TextInputLayout emailLayout;

    Button nextButton;

    SmartLockController smartLockController;

    /**
     * Static, with the activity passed in. A connected Smart Lock controller suppresses the
     * keyboard, and a null controller counts as not connected.
     */
    public static void showKeyboardIfNotConnected(EmailEditActivity activity, EmailEditActivity callbackActivity) {
        final SmartLockController controller = activity.smartLockController;
        if (controller == null || !controller.isConnected()) {
            activity.emailField.requestFocus();
            final InputMethodManager inputManager
                    = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.showSoftInput(activity.emailField, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * Unlike the password screen, the text is not trimmed, so surrounding spaces reach the
     * validator. An error set by a failed submit stays until a valid submit clears it.
     */
    void validateAndSubmitEmail() {
        final String email = String.valueOf(emailField.getText());
        if (InputValidator.isValidEmail(email)) {
            emailLayout.setError(null);
            // The login is stored on the controller's AuthInfo before the progress dialog and the
            // next task, so that task can read it.
            AuthenticatorController.getInstance().getAuthInfo().setLogin(email);
            ProgressDialogUtils.showMessageById(this, R.string.account_authorization_in_progress);
            Threads.postToMain(new SwitchableTask(this, 0));
        } else {
            emailLayout.setError(getString(R.string.enter_valid_email));
            emailField.requestFocus();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (smartLockController != null) {
            smartLockController.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        // Presses rejected by DoubleTapGuard are ignored; an accepted press reports
        // RESULT_CANCELED to the caller before closing.
        if (!DoubleTapGuard.allowActivityTap(this)) {
            return;
        }
        setResult(AuthenticatorActivity.RESULT_CANCELED);
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_email_edit);
    }

    @Override
    protected void onDestroy() {
        // Dropping the reference means any later check sees null and takes the not-connected path.
        smartLockController = null;
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Scheduled on every resume, not only the first, with a 200 ms delay.
        Threads.runDelayed(this, new ActionCallback(this, 1), 200L);
    }
}
