/*
 * Asks for an email address, requests a password reset for it off the main thread and returns that
 * address to the caller. onClick validates the field and starts ResetPasswordTask. The task shows
 * progress, calls the SDK reset in the background, then hides progress, sets RESULT_OK with a
 * "username" extra and finishes. The generated subclass fills the views and username, and
 * onDestroy cancels a running task.
 */
package com.lanvilor.activities.authenticator;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.lanvilor.app.R;
import validation.InputValidator;
import com.lanvilor.sdk.exceptions.ForsharedSdkException;
import com.lanvilor.sdk.wrapper.Api;
import com.lanvilor.utils.ProgressDialogUtils;
import com.lanvilor.utils.ViewUtils;

public class ForgotPasswordActivity
  extends AppCompatActivity
  implements View.OnClickListener
{
  public static final int DEFAULT_VALUE;
  View userNameLayout;
  EditText emailEdit;
  EditText passwordEdit;
  Button actionButton;
  TextView termsView;
  TextView forgotPasswordView;
  /**
   * Set by the subclass from the "username" extra; it prefills the email field.
   */
  String username;
  private ResetPasswordTask resetTask;
  
  static
  {
    DEFAULT_VALUE = 0;
  }
  
  public void onClick(View view)
  {
    if (view == actionButton)
    {
      String email = emailEdit.getText().toString();
      if (!InputValidator.isValidEmail(email))
      {
        emailEdit.setError(getString(R.string.enter_valid_email));
        emailEdit.requestFocus();
        return;
      }
      resetTask = new ResetPasswordTask(email);
      // Runs on the shared thread pool rather than AsyncTask's serial default.
      resetTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }
  }
  
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_account);
    ActionBar actionBar = getSupportActionBar();
    if (actionBar != null)
    {
      actionBar.setDisplayShowHomeEnabled(true);
      actionBar.setTitle(getString(R.string.forgot_password));
      actionBar.setDisplayHomeAsUpEnabled(true);
      actionBar.setHomeAsUpIndicator(R.drawable.back);
    }
  }
  
  protected void onDestroy()
  {
    if (resetTask != null)
    {
      // A cancelled AsyncTask gets onCancelled instead of onPostExecute, so no result is set and
      // finish is not called after destruction.
      resetTask.cancel(true);
      resetTask = null;
    }
    super.onDestroy();
  }
  
  protected void onNewIntent(Intent intent)
  {
    // The subclass overrides setIntent to read the "username" extra again.
    setIntent(intent);
  }
  
  public boolean onOptionsItemSelected(MenuItem item)
  {
    // Up returns RESULT_CANCELED.
    if (item.getItemId() == android.R.id.home)
    {
      setResult(RESULT_CANCELED);
      finish();
      return true;
    }
    return super.onOptionsItemSelected(item);
  }
  
  private class ResetPasswordTask
    extends AsyncTask<Void, Void, String>
  {
    private String email;
    
    public ResetPasswordTask(String email)
    {
      this.email = email.trim();
    }
    
    protected String doInBackground(Void... params)
    {
      android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
      try
      {
        Api.getInstance().getLinksBuilder().resetPassword(email);
        // On success the trimmed email is the result; on an SDK error a long toast shows the
        // message and null is returned.
        return email;
      }
      catch (ForsharedSdkException e)
      {
        int ignored = ForgotPasswordActivity.DEFAULT_VALUE;
        ViewUtils.showToast(e.getMessage(), Toast.LENGTH_LONG);
      }
      return null;
    }
    
    protected void onPostExecute(String username)
    {
      ProgressDialogUtils.hideProgress(ForgotPasswordActivity.this);
      // The extra carries whatever doInBackground returned, either the email or null.
      ForgotPasswordActivity.this.setResult(RESULT_OK, new Intent().putExtra("username", username));
      ForgotPasswordActivity.this.finish();
    }
    
    protected void onPreExecute()
    {
      ProgressDialogUtils.showMessageById(ForgotPasswordActivity.this, R.string.account_authorization_in_progress);
    }
  }
}
