/*
 * Email-and-password sign-in screen that validates input, authenticates through an AccountLoader
 * and returns the credentials, token and profile to its caller. A tap on the action button
 * validates both fields, shows a progress dialog and restarts a loader whose id is derived from
 * the credentials. onLoadFinished accepts only that id and, on success, hands the credentials to
 * SmartLockController. The activity finishes only when the controller calls back through
 * onSavedCredential or onFailSavedCredential, so authResult must already be set when either
 * callback fires. loaderId, username and password are kept in the instance state, so a running
 * load can be reattached after recreation.
 */
package com.lanvilor.activities.authenticator;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import app.dispatch.RateLimiter;
import app.net2.Md5Utils;

import com.lanvilor.activities.BaseActivity;
import com.lanvilor.app.R;
import com.lanvilor.controllers.ISmartLock;
import com.lanvilor.controllers.SmartLockController;
import com.lanvilor.sdk.models.UserProfile;
import com.lanvilor.utils.ConvertUtils;
import com.lanvilor.utils.StringUtils;
import com.lanvilor.utils.ViewUtils;

import validation.InputValidator;

@SuppressLint("Registered")
public class AccountActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<Object>,
        View.OnClickListener, ISmartLock.SaveSmartLockListener {
    public static final int defaultFlag = 0;

    View layoutUserName;

    AutoCompleteTextView emailField;

    EditText passwordField;

    Button actionButton;

    TextView termsView;

    TextView forgotPasswordButton;

    /**
     * Set by AccountActivity_ from the username and password intent extras before the views are
     * bound and filled.
     */
    String initialUsername;

    String initialPassword;

    private ProgressDialog progressDialog;

    /**
     * Id of the current authentication loader; -1 means none has been started, and onCreate uses
     * that value to skip reattaching.
     */
    private int loaderId = -1;

    /**
     * Credentials of the last accepted submit, in plain text; they go into the result intent and
     * to Smart Lock, while the loader gets only a hash of the password.
     */
    private String username;

    private String password;

    /**
     * Successful login held while Smart Lock saves the credentials; it is null after a failed
     * load, so the save callbacks then do nothing.
     */
    private AccountLoader.LoginResult authResult;

    private SmartLockController smartLockController;

    /**
     * Returns RESULT_OK with the submitted credentials, the token and the profile as extras, then
     * closes the screen.
     */
    private void finishWithAccount(String token, UserProfile userProfile) {

        final Intent intent = new Intent()
                .putExtra("username", username)
                .putExtra("password", password)
                .putExtra("auth_token", token)
                .putExtra("user", userProfile);

        setResult(RESULT_OK, intent);

        finish();
    }

    @Override
    public void onLoaderReset(Loader<Object> loader) {
    }

    @Override
    public void onLoadFinished(Loader<Object> loader, Object result) {

        // Results from loaders with any other id, such as one started for earlier credentials, are
        // ignored.
        if (loader.getId() == loaderId) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }

            // A null result, an empty token or a missing account all count as failure: the held
            // result is cleared and the password is selected for retyping.
            if ((result == null)
                    || (TextUtils.isEmpty(((AccountLoader.LoginResult) result).token))
                    || (((AccountLoader.LoginResult) result).account == null)) {
                authResult = null;
                passwordField.requestFocus();
                passwordField.selectAll();
            } else {
                authResult = (AccountLoader.LoginResult) result;
                // Success does not finish yet. The display name is first and last name joined by a
                // space and trimmed, so first "Ann" with an empty last name gives "Ann". A photo
                // Uri is passed only when the profile URL is non-empty.
                smartLockController.saveLoginPassword(username, password,
                        StringUtils.concatStrings(authResult.account.getFirstName(), " ", authResult.account.getLastName()).trim(),
                        !TextUtils.isEmpty(authResult.account.getProfileUrl())
                                ? Uri.parse(authResult.account.getProfileUrl()) : null);
            }
        }
    }

    @Override
    public Loader<Object> onCreateLoader(int id, Bundle args) {
        // Only the current id gets a loader; args is the bundle built in onClick with the login
        // and hashed password.
        if (id == loaderId) {
            return new AccountLoader(this, args);
        }
        return null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Every result is forwarded to Smart Lock before this screen checks its own request code.
        if (smartLockController != null) {
            smartLockController.onActivityResult(requestCode, resultCode, data);
        }
        // Request code 1 is the forgot-password screen started in onClick; its returned username
        // replaces the typed email.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            emailField.setText(data.getStringExtra("username"));
            passwordField.setText("");
            passwordField.requestFocus();
            ViewUtils.showToast(
                    getString(R.string.check_your_inbox), Toast.LENGTH_LONG);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == actionButton) {
            // Both fields are trimmed before validation, so a password with leading or trailing
            // spaces is checked and sent without them.
            final String email = emailField.getText().toString().trim();
            if (!InputValidator.isValidEmail(email)) {
                emailField.setError(getString(R.string.email_is_incorrect));
                emailField.requestFocus();
                return;
            }

            final String passwordText = passwordField.getText().toString().trim();
            if (!InputValidator.isValidPassword(passwordText)) {
                passwordField.setError(getString(R.string.enter_valid_password));
                passwordField.requestFocus();
                return;
            }

            // Stored only after both checks pass, so a rejected attempt leaves the previous
            // credentials in place.
            username = email;
            password = passwordText;

            // A dialog already showing from an earlier tap or from a restore is reused rather than
            // stacked.
            if ((progressDialog == null) || !progressDialog.isShowing()) {
                progressDialog = ProgressDialog.show(this, "",
                        getString(R.string.account_authorization_in_progress), true, false);
            }

            final Bundle userData = new Bundle();
            userData.putString("KEY_LOGIN", username);
            // The loader bundle carries the salted MD5 of the password, not the plain text.
            userData.putString("KEY_PASSWORD", Md5Utils.saltedMd5(password));
            userData.putString("KEY_LOGIN_EVENT", "Login - Email");

            // The id is derived from the credentials, so a new pair gives a new id and
            // onLoadFinished ignores results of the old one. restartLoader replaces any loader
            // already under that id, and forceLoad starts it at once.
            loaderId = (int) ConvertUtils.hashAll(username, password);
            LoaderManager.getInstance(this).restartLoader(loaderId, userData, this).forceLoad();
        } else if (v == forgotPasswordButton) {
            final ForgotPasswordActivity_.ForgotPasswordIntentBuilder builder = new ForgotPasswordActivity_.ForgotPasswordIntentBuilder(this);
            builder.extra("username", emailField.getText().toString());
            // onActivityResult matches this request code 1 to prefill the returned username.
            builder.startForResult(1);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The controller gets this activity as its save listener before any login can complete.
        smartLockController = SmartLockController.getInstance(this);
        smartLockController.setSaveSmartLockListener(this);
        smartLockController.onCreate();

        setContentView(R.layout.activity_account);
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setTitle(getResources().getString(
                    R.string.account_button_log_in));
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeAsUpIndicator(R.drawable.back);
        }

        // On recreation the saved credentials and loader id come back. If the LoaderManager still
        // holds that loader, the dialog is shown again and initLoader reconnects the callbacks
        // without restarting the load.
        if (savedInstanceState != null) {
            loaderId = savedInstanceState.getInt("loaderId", -1);
            username = savedInstanceState.getString("username");
            password = savedInstanceState.getString("password");
            if (loaderId != -1 && LoaderManager.getInstance(this).getLoader(loaderId) != null) {
                progressDialog = ProgressDialog.show(this, "",
                        getString(R.string.account_authorization_in_progress), true, false);
                LoaderManager.getInstance(this).initLoader(loaderId, null, this);
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The plain-text credentials are saved with the id so that a reattached load can still
        // pass them to Smart Lock and the result intent.
        outState.putInt("loaderId", loaderId);
        outState.putString("username", username);
        outState.putString("password", password);
    }

    @Override
    protected void onDestroy() {
        // The dialog is dismissed so it does not outlive the activity window, and the controller
        // is released.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        if (smartLockController != null) {
            smartLockController.onDestroy();
            smartLockController = null;
        }
        super.onDestroy();
    }

    /**
     * A failed Smart Lock save does not block sign-in: the held result is returned the same way as
     * after a successful save.
     */
    @Override
    public void onFailSavedCredential() {
        if (authResult != null) {
            finishWithAccount(authResult.token, authResult.account);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        } else {
            // Invoke the superclass to handle it.
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onPause() {
        RateLimiter.getInstance().touch();
        super.onPause();
    }

    @Override
    public void onSavedCredential() {
        if (authResult != null) {
            finishWithAccount(authResult.token, authResult.account);
        }
    }
}
