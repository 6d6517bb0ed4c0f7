/*
 * Holds the full-name step's view fields and submitFullName. That method validates the typed name,
 * stores it in the shared AuthInfo and opens the set-password form. The generated subclass binds
 * the views once onCreate sets the layout.
 */
package com.lanvilor.activities.authenticator;

import android.os.Bundle;
import android.widget.TextView;

import validation.InputValidator;
import com.lanvilor.app.R;
import com.lanvilor.controllers.AuthenticatorController;
import com.google.android.material.textfield.TextInputLayout;

public class FullNameEditActivity
  extends LoginEmailBaseActivity
{
  public static final int DEFAULT_VALUE;
  public static final int initialValue = 0;
  TextInputLayout fullNameLayout;
  TextView fullNameEdit;
  
  static
  {
    DEFAULT_VALUE = 0;
  }
  
  void submitFullName()
  {
    String str = String.valueOf(fullNameEdit.getText());
    if (InputValidator.isValidName(str))
    {
      fullNameLayout.setError(null);
      AuthenticatorController.getInstance().getAuthInfo().setFullName(str);
      AuthenticatorController.getInstance().openSetPasswordForm(this);
    }
    else
    {
      // An invalid name leaves AuthInfo untouched, shows the error and returns focus to the field.
      fullNameLayout.setError(getString(R.string.enter_valid_name));
      fullNameEdit.requestFocus();
    }
  }
  
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_fullname_edit);
  }
}
