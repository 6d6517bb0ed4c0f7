/*
 * Sign-up screen. The action button validates first name, last name, email and password in that
 * order, and then a background task registers the user, logs in with the same credentials and
 * returns them to the caller as the activity result. On pause the form contents go to the
 * "LastActivity" preferences until the form is submitted or left, after which empty strings are
 * stored. A subclass binds the view fields and fills the String fields from intent extras; this
 * class only reads the views.
 */
package com.lanvilor.activities.authenticator;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Process;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;

import com.lanvilor.activities.BaseActivity;
import com.lanvilor.app.R;
import com.lanvilor.sdk.exceptions.ForsharedSdkException;
import com.lanvilor.sdk.exceptions.NotAllowedConnectionException;
import com.lanvilor.sdk.exceptions.RestJsonSyntaxException;
import com.lanvilor.sdk.exceptions.RestStatusCodeException;
import com.lanvilor.sdk.models.ApiError;
import com.lanvilor.sdk.models.UserProfile;
import com.lanvilor.sdk.wrapper.Api;
import com.lanvilor.sdk.wrapper.utils.GoogleAnalyticsUtils;
import com.lanvilor.utils.ViewUtils;
import analytics.AnalyticsKeys;
import app.dispatch.RateLimiter;
import tips.TipsManager;
import validation.InputValidator;

public class NewAccountActivity extends BaseActivity implements View.OnClickListener {

    public static final int NO_CODE = 0;

    View userNameLayout;
    EditText firstNameEdit;
    EditText lastNameEdit;
    AutoCompleteTextView emailEdit;
    EditText passwordEdit;
    Button actionButton;
    TextView termsView;
    TextView forgotPasswordView;
    View bottomLayout;
    View testSettingsView;

    /**
     * These are prefill values from the launching intent; the subclass copies them into the edit
     * fields once the views are bound.
     */
    String userName;
    String password;
    String firstName;
    String lastName;

    /**
     * Kept so that onDestroy can dismiss its dialog and cancel it; each submission replaces it, so
     * only the latest task is tracked.
     */
    private CreateAccountTask signUpTask;
    // Set once the form is submitted or left, so onPause does not keep its contents
    private boolean skipSave = false;

    void showErrorToast(String message) {
        ViewUtils.showToast(message, Toast.LENGTH_LONG);
    }

    @Override
	public void onClick(View view) {
        // Checks stop at the first invalid field, which gets the error and focus. For example, a
        // bad first name hides a bad email until the name is fixed, and no task starts until all
        // four pass.
        if (view == actionButton) {
            String firstName = firstNameEdit.getText().toString();
            if (!InputValidator.isValidName(firstName)) {
                firstNameEdit.setError(getString(R.string.enter_valid_name));
                firstNameEdit.requestFocus();

            } else {
                String lastName = lastNameEdit.getText().toString();
                if (!InputValidator.isValidName(lastName)) {
                    lastNameEdit.setError(getString(R.string.enter_valid_name));
                    lastNameEdit.requestFocus();

                } else {
                    String email = emailEdit.getText().toString();
                    if (!InputValidator.isValidEmail(email)) {
                        emailEdit.setError(getString(R.string.email_is_incorrect));
                        emailEdit.requestFocus();

                    } else {
                        String password = passwordEdit.getText().toString();
                        if (!InputValidator.isValidPassword(password)) {
                            passwordEdit.setError(getString(R.string.enter_valid_password));
                            passwordEdit.requestFocus();

                        } else {
                            // Set before the task starts, so a pause during the request stores
                            // empty values instead of the submitted form.
                            skipSave = true;
                            // The raw field texts are passed; the task trims the email and both
                            // names but keeps the password exactly as typed.
                            signUpTask = new CreateAccountTask(email, password, firstName, lastName);
                            // The thread pool executor lets this task run alongside other
                            // AsyncTasks instead of queuing behind them on the default serial
                            // executor.
                            signUpTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        }
                    }
                }
            }
        }
	}
	
    /**
     * Carries the submitted values and the outcome. user is set when registration succeeds,
     * needsVerification is set on a 403 with additional code 203, and the returned token is
     * non-null only after login. onPostExecute picks the result path from these three.
     */
    private class CreateAccountTask extends AsyncTask<Object, Object, Object>{
        private Context context;
        private String email;
        private String password;
        private String firstName;
        private String lastName;
        private ProgressDialog progressDialog;
        private boolean needsVerification = false;

        private UserProfile user;

        public CreateAccountTask(String email, String password, String firstName, String lastName) {
        	context = NewAccountActivity.this;
            this.email = email.trim();
            this.password = password;
            this.firstName = firstName.trim();
            this.lastName = lastName.trim();
        }

        
		@Override
		protected void onPreExecute() {
            // No dialog is shown for an activity that is already finishing; the dialog is
            // indeterminate and cannot be cancelled by the user.
            if (!isFinishing()) {
    			progressDialog = ProgressDialog.show(context, "", getString(R.string.creating_account), true, false);
            }
        }
		
		@Override
		protected Object doInBackground(Object[] params) {
			// Lowers the worker thread's priority so the network calls compete less with the UI
			// thread.
			Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
	    	
			String authToken = null;
			
			// Registration and login run in sequence, and an exception stops the rest. A
			// successful registration followed by a failed login therefore leaves user set but the
			// token null, and the signup analytics event is tracked only when both succeed.
			try {
				user = Api.getInstance().getLinksBuilder().registerUser(email, password, firstName, lastName);
				TipsManager.getInstance().getCallbacks().onAccountCreated(NewAccountActivity.this);

                authToken = Api.getInstance().loginWithPassword(email, password);
                int flag = AnalyticsKeys.defaultFlag;
				
				GoogleAnalyticsUtils.getInstance().trackAccountEvent(context.getClass().getName(),
						"Account", "Signup");
			} catch (RestJsonSyntaxException e) {
				showErrorToast(getString(R.string.sync_error_json_syntax));
			} catch (NotAllowedConnectionException e) {
				showErrorToast(getString(R.string.error_message_connection));
			} catch (RestStatusCodeException e) {
            	// A 403 with additional code 203 gets no toast. It only sets needsVerification,
            	// and onPostExecute then hands back the credentials under result code 714.
            	ApiError apiError = e.getSdk4Error();
            	if (apiError != null && apiError.getStatusCode() == 403 &&
            			apiError.getAdditionalCode() == 203) {
                    needsVerification = true;
            	} else {
            		showErrorToast(e.getMessage());
            	}
			} catch (ForsharedSdkException e) {
				showErrorToast(e.getMessage());
			}
			
			// Null unless login completed.
			return authToken;
		}
		
		@Override
		protected void onPostExecute(Object result) {
			String authToken = (String) result;
			
			// If the activity is finishing, the result is dropped and nothing is returned to the
			// caller.
			if (!isFinishing()) {
				progressDialog.dismiss();
				
	    		// Success needs both a non-empty token and a registered user. Otherwise the
	    		// verification path is tried, and if neither holds, the screen stays open with any
	    		// error already shown as a toast.
	    		if (!TextUtils.isEmpty(authToken) && user != null) {
	                String errorMessage = null;
	                if (!TextUtils.isEmpty(errorMessage)) {
	                    final String message = errorMessage;
	                    final String thisAuthToken = authToken;
	                    final UserProfile thisUser = user;
	                    new AlertDialog.Builder(NewAccountActivity.this)
	                        .setMessage(message)
	                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
	                            @Override
	                            public void onClick(DialogInterface dialog, int which) {
	                            	finishWithResult(thisAuthToken, thisUser);
	                            }
	                        })
	                        .setCancelable(false)
	                        .show();
	                } else {
						finishWithResult(authToken, user);
	                }

	    		} else if (needsVerification) {
	    			// Hands back the trimmed email and the untyped-over password under result code
	    			// 714, without a token or user, and closes the screen.
	    			String username = email;
	    			String password = this.password;
	    			setResult(714, new Intent().putExtra("username", username).putExtra("password", password));
                	finish();
	    		}
			}
		}

		/**
		 * RESULT_OK carries the trimmed email, the password, the token and the user profile as
		 * extras; putExtra accepts the profile only because UserProfile is Parcelable or
		 * Serializable.
		 */
		private void finishWithResult(String authToken, UserProfile user) {
            setResult(RESULT_OK, new Intent().putExtra("username", this.email).
                    putExtra("password", this.password).putExtra("auth_token", authToken).putExtra("user", user));
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The subclass overrides setContentView to bind views, so the view fields are usable once
        // this call returns.
        setContentView(R.layout.activity_account);

		ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowHomeEnabled(true);
			actionBar.setTitle(getString(R.string.account_button_sign_up));
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setHomeAsUpIndicator(R.drawable.back);
        }
    }

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Dismissing the dialog before the window goes away avoids a leaked window; cancel(true)
		// may interrupt the worker, and a cancelled AsyncTask skips onPostExecute.
		if (signUpTask != null) {
			if (signUpTask.progressDialog != null && signUpTask.progressDialog.isShowing()) {
				signUpTask.progressDialog.dismiss();
			}
			signUpTask.cancel(true);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// Up navigation counts as leaving the form: skipSave stops onPause from storing it, and
		// the caller gets RESULT_CANCELED.
		if (id == android.R.id.home) {
			skipSave = true;
			setResult(RESULT_CANCELED);
			finish();
			return true;

		} else {
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	protected void onPause() {
		RateLimiter.getInstance().touch();

		super.onPause();

		// Stores the class name, both names and the email, but never the password. When skipSave
		// is set, each key is overwritten with an empty string, which clears values saved by an
		// earlier pause; apply() writes asynchronously.
		getSharedPreferences("LastActivity", MODE_PRIVATE).edit().
				putString("Activity", skipSave ? "" : this.getClass().getName()).
				putString("firstName", skipSave ? "" : firstNameEdit.getText().toString()).
				putString("lastName", skipSave? "" : lastNameEdit.getText().toString()).
				putString("email", skipSave? "" : emailEdit.getText().toString()).
				apply();
	}
}
