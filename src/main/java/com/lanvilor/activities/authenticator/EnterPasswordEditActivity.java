/*
 * Holds the password step's view fields and two static helpers: submitPassword validates the typed
 * password and starts login, and onLoginFailed reports the stored error. The generated subclass
 * binds the views once onCreate sets the layout.
 */
package com.lanvilor.activities.authenticator;

import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import validation.InputValidator;
import com.lanvilor.app.R;
import com.lanvilor.controllers.AuthenticatorController;
import com.lanvilor.utils.ProgressDialogUtils;
import com.google.android.material.textfield.TextInputLayout;

public class EnterPasswordEditActivity
  extends LoginEmailBaseActivity
{
  public static final int DEFAULT_VALUE;
  Button continueButton;
  EditText passwordEdit;
  TextInputLayout passwordLayout;
  TextView forgotPasswordLink;
  
  static
  {
    DEFAULT_VALUE = 0;
  }
  
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_enter_password_edit);
  }
  
  /**
   * Validation errors are shown on activity, while the progress dialog and login run against
   * loginActivity; a valid password is written into the shared AuthInfo before login is called.
   */
  public static void submitPassword(EnterPasswordEditActivity activity, EnterPasswordEditActivity loginActivity)
  {
    String str = String.valueOf(activity.passwordEdit.getText());
    if (InputValidator.isValidPassword(str))
    {
      activity.passwordLayout.setError(null);
      AuthenticatorController controller = AuthenticatorController.getInstance();
      controller.getAuthInfo().setPassword(str);
      ProgressDialogUtils.showMessageById(loginActivity, R.string.signing_in_progress);
      controller.login(loginActivity);
    }
    else
    {
      activity.passwordLayout.setError(activity.getString(R.string.enter_valid_password));
      activity.passwordEdit.requestFocus();
    }
  }
  
  public static void onLoginFailed(EnterPasswordEditActivity activity, EnterPasswordEditActivity loginActivity)
  {
    // A null argument makes showError use the error stored in AuthInfo.
    activity.showError(null);
    activity.passwordEdit.requestFocus();
  }
}
