/*
 * Binds AccountActivity's views and intent extras and sets the shared layout up for login.
 * onCreate installs its own notifier, reads the username and password extras, then runs the parent
 * onCreate. The parent's setContentView triggers notifyViewChanged, which calls onViewChanged to
 * look up the views and wire the listeners. The notifier that was installed before is put back
 * afterwards. When both extras are non-empty, binding ends by submitting the form at once.
 */
package com.lanvilor.activities.authenticator;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import com.lanvilor.app.R;

import java.util.HashMap;

import permission.PermissionDispatcher;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;
@SuppressLint("Registered")
public final class AccountActivity_
        extends AccountActivity
        implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier viewInjector = new OnViewChangedNotifier();

    public AccountActivity_() {
        new HashMap<>();
    }

    @Override
    public void onCreate(android.os.Bundle savedInstanceState) {
        OnViewChangedNotifier previousViewContainer = OnViewChangedNotifier.replaceNotifier(viewInjector);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Extras are read before super.onCreate because the parent's setContentView leads to
        // onViewChanged, which copies initialUsername and initialPassword into the fields.
        loadExtras();
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousViewContainer);
    }

    /**
     * Each overload notifies only after the layout is set, so the lookups in onViewChanged find
     * the inflated views.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        viewInjector.notifyViewChanged(this);
    }

    @Override
    public void setContentView(android.view.View view) {
        super.setContentView(view);
        viewInjector.notifyViewChanged(this);
    }

    @Override
    public void setContentView(android.view.View view, android.view.ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        viewInjector.notifyViewChanged(this);
    }

    /**
     * Views are looked up through the AppCompat delegate.
     */
    @Override
    public <T extends android.view.View> T internalFindViewById(int id) {
        return (T) getDelegate().findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews provider) {
        this.layoutUserName = ((android.view.View)provider.internalFindViewById(R.id.layoutUserName));
        this.emailField = ((android.widget.AutoCompleteTextView)provider.internalFindViewById(R.id.editEmail));
        this.passwordField = ((android.widget.EditText)provider.internalFindViewById(R.id.editPassword));
        this.actionButton = ((android.widget.Button)provider.internalFindViewById(R.id.btnAction));
        this.termsView = ((android.widget.TextView)provider.internalFindViewById(R.id.textTerms));
        this.forgotPasswordButton = ((android.widget.TextView)provider.internalFindViewById(R.id.btnForgotPassword));
        android.widget.EditText firstNameField = ((android.widget.EditText)provider.internalFindViewById(R.id.editFirstName));
        android.widget.EditText lastNameField = ((android.widget.EditText)provider.internalFindViewById(R.id.editLastName));
        // The layout also holds a name row and terms text; for login both are hidden and the
        // forgot-password link is shown.
        layoutUserName.setVisibility(android.view.View.GONE);
        emailField.setText(initialUsername);
        emailField.setOnItemClickListener(new AccountItemClickListener(this));
        passwordField.setText(initialPassword);
        // Focus goes to the first empty field. With no username the email gets focus, and with a
        // username but no password the password gets it. With both present neither is focused,
        // since the form is submitted below.
        if (TextUtils.isEmpty(initialUsername)) {
            emailField.requestFocus();
        } else {
            if (TextUtils.isEmpty(initialPassword)) {
                passwordField.requestFocus();
            }
        }
        passwordField.setOnEditorActionListener(new AccountEditorActionListener(this));
        actionButton.setText(getString(R.string.account_button_log_in));
        actionButton.setOnClickListener(this);
        termsView.setVisibility(android.view.View.GONE);
        forgotPasswordButton.setVisibility(android.view.View.VISIBLE);
        forgotPasswordButton.setOnClickListener(this);

        // Submitting from here runs the same validation as a tap, so invalid extras stop at the
        // field errors in onClick.
        if (!TextUtils.isEmpty(initialUsername) && !TextUtils.isEmpty(initialPassword)) {
            onClick(actionButton);
        }

        PermissionDispatcher.getInstance();
        // The contacts permission is requested once the views are bound, and the callback receives
        // this activity.
        PermissionDispatcher.requestContacts(new AccountActivityCallback(this));
    }

    /**
     * Each extra is copied only when its key is present, so a missing key keeps the previous
     * value.
     */
    private void loadExtras() {
        android.os.Bundle extras_ = this.getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey("username")) {
                this.initialUsername = ((java.lang.String) extras_.getString("username"));
            }
            if (extras_.containsKey("password")) {
                this.initialPassword = ((java.lang.String) extras_.getString("password"));
            }
        }
    }

    /**
     * Replacing the intent rereads the extras so the initial fields follow the newest intent.
     */
    @Override
    public void setIntent(android.content.Intent newIntent) {
        super.setIntent(newIntent);
        loadExtras();
    }

}
