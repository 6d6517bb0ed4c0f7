/*
 * Binds the sign-up screen's views and listeners through the AndroidAnnotations view-notifier
 * mechanism. onCreate installs this instance's notifier and reads the intent extras, then calls
 * the parent, whose setContentView call triggers onViewChanged. onViewChanged looks up the views,
 * fills them from the extras and attaches listeners, and the previous notifier is restored
 * afterwards. Replacing the intent through setIntent re-reads the extras but does not refill the
 * fields.
 */
package com.lanvilor.activities.authenticator;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lanvilor.app.R;
import com.lanvilor.components.material_widgets.CircularProgress;
import com.lanvilor.utils.ViewUtils;
import app.authflow.AuthClickHandler;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;
import permission.PermissionDispatcher;

import java.util.HashMap;

public final class NewAccountActivity_ extends NewAccountActivity implements HasViews, OnViewChangedListener {
	private final OnViewChangedNotifier injectionHelper = new OnViewChangedNotifier();

	public NewAccountActivity_() {
		new HashMap<>();
	}

	/**
	 * Each value is taken only when its key is present, so a missing key leaves that field as it
	 * was, and an intent with no extras leaves all four unchanged.
	 */
	private void readExtras() {
		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		if (extras != null) {
			if (extras.containsKey("username")) {
				userName = extras.getString("username");
			}
			if (extras.containsKey("password")) {
				password = extras.getString("password");
			}
			if (extras.containsKey("firstName")) {
				firstName = extras.getString("firstName");
			}
			if (extras.containsKey("lastName")) {
				lastName = extras.getString("lastName");
			}
		}
	}

	@Override
	public <T extends View> T internalFindViewById(int id) {
		return getDelegate().findViewById(id);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Order matters here. The extras must be read before super.onCreate, because the parent's
		// setContentView runs onViewChanged, which copies them into the fields; the notifier must
		// also be swapped in first so that this call reaches this instance.
		OnViewChangedNotifier previousInjector = OnViewChangedNotifier.replaceNotifier(injectionHelper);
		OnViewChangedNotifier.registerOnViewChangedListener(this);
		readExtras();
		super.onCreate(savedInstanceState);
		OnViewChangedNotifier.replaceNotifier(previousInjector);
	}

	@Override
	public void onViewChanged(HasViews finderview) {
		userNameLayout = finderview.internalFindViewById(R.id.layoutUserName);
		firstNameEdit = (EditText) finderview.internalFindViewById(R.id.editFirstName);
		lastNameEdit = (EditText) finderview.internalFindViewById(R.id.editLastName);
		emailEdit = (AutoCompleteTextView) finderview.internalFindViewById(R.id.editEmail);
		passwordEdit = (EditText) finderview.internalFindViewById(R.id.editPassword);
		actionButton = (Button) finderview.internalFindViewById(R.id.btnAction);
		termsView = (TextView) finderview.internalFindViewById(R.id.textTerms);
		forgotPasswordView = (TextView) finderview.internalFindViewById(R.id.btnForgotPassword);
		bottomLayout = finderview.internalFindViewById(R.id.layoutBottom);
		testSettingsView = finderview.internalFindViewById(R.id.testSettings);
		CircularProgress testPropsProgress = (CircularProgress) finderview.internalFindViewById(R.id.testPropsProgress);
		ViewUtils.setVisible(userNameLayout, true);
		ViewUtils.setText(firstNameEdit, firstName);
		ViewUtils.setText(lastNameEdit, lastName);
		// The username extra fills the email field, so an email passed in arrives pre-entered.
		ViewUtils.setText(emailEdit, userName);
		emailEdit.setOnItemClickListener(new NewAccountItemClickListener(this));
		ViewUtils.setText(passwordEdit, password);
		// The SIGNUP type makes keyboard Done on the password field act as a click on the action
		// button, running the same validation.
		passwordEdit.setOnEditorActionListener(new EditorActionDispatcher(this, EditorActionDispatcher.SIGNUP));
		ViewUtils.setText(actionButton, getString(R.string.account_button_create));
		// The activity handles the click itself, so the field checks in the parent's onClick run.
		actionButton.setOnClickListener(this);
		ViewUtils.setVisible(bottomLayout, true);
		ViewUtils.setVisible(termsView, true);
		// The test settings view's click goes to AuthClickHandler with code 0.
		testSettingsView.setOnClickListener(new AuthClickHandler(this, 0));
		PermissionDispatcher.getInstance();
		// The contacts permission is requested only after the views are bound; the task it
		// receives is built with this activity.
		PermissionDispatcher.requestContacts(new NewAccountFocusTask(this));
		// The forgot-password link is hidden on this screen, while the terms and bottom layout are
		// shown.
		ViewUtils.setVisible(forgotPasswordView, false);
	}

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		// Each setContentView overload notifies after the parent inflates, so onViewChanged sees
		// the new view hierarchy.
		injectionHelper.notifyViewChanged(this);
	}

	@Override
	public void setIntent(Intent newIntent) {
		super.setIntent(newIntent);
		readExtras();
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		super.setContentView(view, params);
		injectionHelper.notifyViewChanged(this);
	}

	@Override
	public void setContentView(View view) {
		super.setContentView(view);
		injectionHelper.notifyViewChanged(this);
	}
}
