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
  
  protected void onCreate(Bundle paramBundle)
  {
    super.onCreate(paramBundle);
    setContentView(R.layout.activity_enter_password_edit);
  }
  
  /**
   * A valid password is stored in the shared AuthInfo before login starts, so the controller reads
   * it from there. On an invalid one the error goes on the layout and focus returns to the field.
   */
  public static void submitPassword(EnterPasswordEditActivity paramActivity, EnterPasswordEditActivity paramLoginActivity)
  {
    String str = String.valueOf(paramActivity.passwordEdit.getText());
    if (InputValidator.isValidPassword(str))
    {
      paramActivity.passwordLayout.setError(null);
      AuthenticatorController localAuthenticatorController = AuthenticatorController.getInstance();
      localAuthenticatorController.getAuthInfo().setPassword(str);
      // The progress dialog and the login call use the second activity, while field access uses
      // the first.
      ProgressDialogUtils.showMessageById(paramLoginActivity, R.string.signing_in_progress);
      localAuthenticatorController.login(paramLoginActivity);
    }
    else
    {
      paramActivity.passwordLayout.setError(paramActivity.getString(R.string.enter_valid_password));
      paramActivity.passwordEdit.requestFocus();
    }
  }
  
  public static void onLoginFailed(EnterPasswordEditActivity paramActivity, EnterPasswordEditActivity paramLoginActivity)
  {
    // A null exception makes showError fall back to the error stored in AuthInfo.
    paramActivity.showError(null);
    paramActivity.passwordEdit.requestFocus();
  }
}
