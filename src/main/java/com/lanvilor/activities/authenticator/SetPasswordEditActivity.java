/*
 * Password step of the login flow. validateAndLogin checks the entered password; if valid, it
 * clears the layout error, stores the password on the shared auth info, shows a signing-in message
 * and starts the login, and otherwise it sets the error and refocuses the field. A subclass binds
 * passwordEdit and passwordLayout during setContentView in onCreate, and onResume refocuses the
 * field each time the screen returns.
 */
package com.lanvilor.activities.authenticator;

import android.os.Bundle;
import android.widget.EditText;

import com.lanvilor.app.R;
import com.lanvilor.controllers.AuthenticatorController;
import com.lanvilor.utils.ProgressDialogUtils;
import com.google.android.material.textfield.TextInputLayout;
import validation.InputValidator;

public class SetPasswordEditActivity extends LoginEmailBaseActivity {

    public static final int NO_RESULT_CODE = 0;

    EditText passwordEdit;

    TextInputLayout passwordLayout;

    /**
     * Clears the shown error through showError(null) and moves focus back to the password field;
     * the second argument is unused.
     */
    public static void focusPasswordField(SetPasswordEditActivity activity, SetPasswordEditActivity target) {
        activity.showError(null);
        activity.passwordEdit.requestFocus();
    }

    /**
     * The first argument supplies the views, and the second receives the progress message and the
     * login; callers may pass the same activity for both.
     */
    public static void validateAndLogin(SetPasswordEditActivity activity, SetPasswordEditActivity target) {
        String password = String.valueOf(activity.passwordEdit.getText());
        if (InputValidator.isValidPassword(password)) {
            activity.passwordLayout.setError(null);
            AuthenticatorController.getInstance().getAuthInfo().setPassword(password);

            ProgressDialogUtils.showMessageById(target, R.string.signing_in_progress);
            AuthenticatorController.getInstance().login(target);

        } else {
            activity.passwordLayout.setError(activity.getString(R.string.enter_valid_password));
            activity.passwordEdit.requestFocus();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_password_edit);
    }

    @Override
    protected void onResume() {
        super.onResume();

        passwordEdit.requestFocus();
    }
}
