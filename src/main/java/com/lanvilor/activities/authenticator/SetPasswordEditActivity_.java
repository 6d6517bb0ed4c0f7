/*
 * Binds the password screen's views and reacts to local authentication broadcasts. onCreate
 * registers one receiver for the success action and one for the failure action with
 * LocalBroadcastManager before the parent inflates the layout, and onDestroy unregisters both. On
 * success a shared closer runs on this activity, and on failure a ContentSwapCallback with code 3
 * runs. The continue button, the editor action and an error-clearing watcher are attached in
 * onViewChanged, and a password already held on the auth info is restored into the field.
 * IntentBuilder starts this screen for a result when given an Activity context.
 */
package com.lanvilor.activities.authenticator;


import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.lanvilor.app.R;
import com.lanvilor.controllers.AuthenticatorController;
import com.lanvilor.social.AuthInfo;
import com.lanvilor.utils.ViewUtils;
import com.lanvilor.views.TextInputErrorWatcher;
import com.google.android.material.textfield.TextInputLayout;
import app.async.Threads;
import app.authflow.LoginScreenCloser;
import app.authflow.SetPasswordEditorListener;
import app.dispatch.ContentSwapCallback;
import app.dispatch.FilterFactory;
import app.model.CallbackAdapter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SetPasswordEditActivity_ extends SetPasswordEditActivity implements HasViews, OnViewChangedListener {

    public static final int NO_REQUEST_CODE = 0;

    private final OnViewChangedNotifier injectionHelper = new OnViewChangedNotifier();

    /**
     * The two filters get their actions only in onCreate, so neither matches anything before
     * registration.
     */
    private final IntentFilter successFilter = FilterFactory.create();
    private final BroadcastReceiver successReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Threads.runOnActivity(SetPasswordEditActivity_.this, LoginScreenCloser.setPasswordCloser);

        }
    };

    private final IntentFilter failureFilter = new IntentFilter();
    private final BroadcastReceiver failureReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Threads.runOnActivity(SetPasswordEditActivity_.this, new ContentSwapCallback(
                    SetPasswordEditActivity_.this, 3));
        }
    };

    @Override
	public <T extends View> T internalFindViewById(int id) {
		return getDelegate().findViewById(id);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousInjector = OnViewChangedNotifier.replaceNotifier(injectionHelper);
		OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Registering before super.onCreate means the receivers are live before the layout and
        // listeners are set up.
        successFilter.addAction("AUTHENTICATION_SUCCESSES");
        failureFilter.addAction("AUTHENTICATION_FAILED");
        LocalBroadcastManager.getInstance(this).registerReceiver(successReceiver, successFilter);
        LocalBroadcastManager.getInstance(this).registerReceiver(failureReceiver, failureFilter);
		super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousInjector);
	}

	@Override
	public void onDestroy() {
		// Both unregistrations pair with the registrations in onCreate; a receiver left registered
		// would keep this activity reachable from the broadcast manager after destruction.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(successReceiver);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(failureReceiver);
		super.onDestroy();
	}

	@Override
	public void onViewChanged(HasViews finderview) {
		passwordEdit = (EditText) finderview.internalFindViewById(R.id.passwordTextView);
        passwordLayout = (TextInputLayout) finderview.internalFindViewById(R.id.setPasswordLayout);
		{
			Button button = (Button) finderview.internalFindViewById(R.id.continueButton);
			// The null check lets a layout without continueButton bind without a crash; the button
			// then does nothing.
			if (button != null) {
				button.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(final View view) {
						// The click does not validate here; it hands CallbackAdapter this activity
						// with code 2 to run on the activity.
						Threads.runOnActivity(SetPasswordEditActivity_.this, new CallbackAdapter(
								SetPasswordEditActivity_.this, 2));
					}
				});
			}
		}
		passwordEdit.setOnEditorActionListener(new SetPasswordEditorListener(SetPasswordEditActivity_.this));
		// The watcher is given the layout on which validateAndLogin sets and clears its error
		// message.
		passwordEdit.addTextChangedListener(new TextInputErrorWatcher(passwordLayout));

		AuthInfo authInfo = AuthenticatorController.getInstance().getAuthInfo();
		// Only a non-empty stored password is written back; an empty or null one leaves the field
		// as inflated.
		if (!TextUtils.isEmpty(authInfo.getPassword())) {
            ViewUtils.setText(passwordEdit, null);
            ViewUtils.setText(passwordEdit, authInfo.getPassword());
		}
	}

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		injectionHelper.notifyViewChanged(this);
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

	public static class IntentBuilder extends ActivityIntentBuilder<IntentBuilder> {

		public IntentBuilder(Context context) {
			super(context, SetPasswordEditActivity_.class);
		}

		@Override
		public PostActivityStarter startForResult(int requestCode) {
			Context context = this.context;
			if (context instanceof Activity) {
				Intent intent = this.intent;
				((Activity) context).startActivityForResult(intent, requestCode, null);
			} else {
				context.startActivity(this.intent);
			}
			return new PostActivityStarter(context);
		}
    }
}
