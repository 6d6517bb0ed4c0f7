/*
 * Login chooser that offers Facebook, Google and email sign-in, tries Smart Lock first, and
 * reports the outcome to an AccountManager authenticator response when one launched it. onCreate
 * starts the Smart Lock provider, and onResume asks AuthenticatorController to log in while that
 * provider is current. The static click handlers each reset Smart Lock and start their provider
 * through InviteAccessHelper. Results arrive through onActivityResult and the static handlers,
 * which share the controller's AuthInfo and end in onAuthSuccess or completeAuthentication. finish
 * answers a pending authenticator response and then clears it.
 */
package com.lanvilor.activities.authenticator;

import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;

import app.notification.message.ActionTask;
import app.actions.LoginAnalytics;
import app.async.Threads;
import app.authflow.AvatarUpdateTask;
import app.authflow.InviteAccessHelper;
import events.BusProvider;
import events.LoginExternalComplete;
import imaging.ReaderBackgroundLoader;
import app.tasks2.Task;

import com.lanvilor.activities.BaseActivity;
import com.lanvilor.app.R;
import com.lanvilor.controllers.AuthenticatorController;
import com.lanvilor.controllers.SmartLockController;
import com.lanvilor.sdk.wrapper.utils.DoubleTapGuard;
import com.lanvilor.sdk.wrapper.utils.PackageUtils;
import com.lanvilor.social.AuthInfo;
import com.lanvilor.social.SocialSignInManager;
import com.lanvilor.utils.ProgressDialogUtils;
import com.lanvilor.utils.UserUtils;
import com.lanvilor.utils.ViewUtils;

public class AuthenticatorActivity extends BaseActivity {
    public static final int defaultFlag = 0;

    // region views
    View facebookButton;
    View googleButton;
    View emailButton;
    View facebookIcon;
    View googleIcon;
    View emailIcon;
    View facebookCaption;
    View googleCaption;
    View emailCaption;
    ImageView bgLogo;
    ImageView fullLogo;
    /**
     * Container of the sign-in buttons; it is disabled while progress is shown so a second
     * provider cannot be started mid-sign-in.
     */
    ViewGroup actionsLayout;
    // endregion

    private final AuthenticatorController authController = AuthenticatorController.getInstance();

    /**
     * Taken from the launching intent when AccountManager started this screen; finish answers it
     * and clears it.
     */
    private AccountAuthenticatorResponse accountAuthenticatorResponse = null;
    /**
     * Account name and type for the response after a successful sign-in; while it is null, finish
     * reports a cancellation.
     */
    private Bundle resultBundle = null;
    SmartLockController smartLockController;
    /**
     * Each provider's button, icon and caption share one listener instance, built with this
     * activity and an integer code.
     */
    private final View.OnClickListener facebookClickListener = new com.artifex.mupdfdemo.SecondaryClickListener(this,
            2);
    private final View.OnClickListener googleClickListener = new com.artifex.mupdfdemo.ViewActionListener(this,
            2);
    private final View.OnClickListener emailClickListener = new com.artifex.mupdfdemo.MultiTargetClickListener(this,
            6);

    /**
     * Hides progress, shows any error from the shared AuthInfo and records a failure event. Only a
     * non-null task also posts LoginExternalComplete and runs the task 100 ms later, so
     * onSmartLockDone, which passes null, stops after the toast.
     */
    private void completeAuthentication(Task task) {
        hideProgress();
        final AuthenticatorController authController = AuthenticatorController.getInstance();
        final AuthInfo authInfo = authController.getAuthInfo();
        if (authInfo.getError() != null) {
            ViewUtils.showToast(authInfo.getError().getMessage(), Toast.LENGTH_LONG);
        }
        LoginAnalytics.getInstance().trackLoginFailure(authInfo.getTokenType());
        if (task != null) {
            BusProvider.getInstance().post(new LoginExternalComplete(authInfo.isNewUser()));
            Threads.postDelayed(task, 100);
        }
    }

    private void hideProgress() {
        ProgressDialogUtils.hideProgress(this);
        ViewUtils.setViewsEnabled(actionsLayout, true);
    }

    /**
     * Clears the current provider only when it is Smart Lock, leaving any other provider in place
     * before a button starts a new one.
     */
    private void resetSmartLock() {
        if (authController.getCurrentAuthType()
                == SocialSignInManager.SignInProviderType.SMART_LOCK) {
            authController.resetCurrentProvider();
        }
    }

    private void startProvider(SocialSignInManager.SignInProviderType providerType) {
        Threads.runOnActivity(this, new InviteAccessHelper(this, providerType));
    }

    private void showProgress() {
        ViewUtils.setViewsEnabled(actionsLayout, false);
        ProgressDialogUtils.showMessageById(this, R.string.signing_in_progress);
    }

    private void updateLogo() {
        // Tablets keep the layout's logo. On phones, portrait and landscape pick different
        // drawables, and any other orientation value leaves the image unchanged.
        if (!ViewUtils.isTablet(this)) {
            final int orientation = getResources().getConfiguration().orientation;
            switch (orientation) {
                case Configuration.ORIENTATION_PORTRAIT:
                    fullLogo.setImageResource(R.drawable.splash_logo);
                    break;
                case Configuration.ORIENTATION_LANDSCAPE:
                    fullLogo.setImageResource(R.drawable.logo_4shared);
                    break;
            }
        }
    }

    /**
     * Must run after the view fields are assigned, since every one of them is dereferenced here.
     */
    public void bindButtons() {
        facebookButton.setOnClickListener(facebookClickListener);
        googleButton.setOnClickListener(googleClickListener);
        emailButton.setOnClickListener(emailClickListener);
        facebookIcon.setOnClickListener(facebookClickListener);
        googleIcon.setOnClickListener(googleClickListener);
        emailIcon.setOnClickListener(emailClickListener);
        facebookCaption.setOnClickListener(facebookClickListener);
        googleCaption.setOnClickListener(googleClickListener);
        emailCaption.setOnClickListener(emailClickListener);

        if (PackageUtils.is4sharedReader()) {
            new ReaderBackgroundLoader(bgLogo).load();
        }
    }

    @Override
    public void finish() {
        // An AccountManager caller gets the bundle set by onAuthSuccess, or else a canceled error;
        // the response is nulled so a later finish cannot answer twice.
        if (accountAuthenticatorResponse != null) {
            // send the result bundle back if set, otherwise send an error.
            if (resultBundle != null) {
                accountAuthenticatorResponse.onResult(resultBundle);
            } else {
                accountAuthenticatorResponse.onError(AccountManager.ERROR_CODE_CANCELED,
                        "canceled");
            }

            accountAuthenticatorResponse = null;
        }
        super.finish();
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handling is deferred through Threads.runOnActivity. With a Smart Lock controller
        // present, only it sees the result. Otherwise the auth controller handles it, and progress
        // is shown first when the result is RESULT_OK.
        Threads.runOnActivity(this, owner -> {
            if (smartLockController != null) {
                smartLockController.onActivityResult(requestCode, resultCode, data);
            } else {
                if (resultCode == Activity.RESULT_OK) {
                    showProgress();
                }
                authController.onActivityResult(requestCode, resultCode, data);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Repeated presses rejected by DoubleTapGuard are dropped; an accepted press goes through
        // completeAuthentication with an ActionTask instead of closing directly.
        if (!DoubleTapGuard.allowActivityTap(this)) {
            return;
        }
        completeAuthentication(new ActionTask(this, 1));
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateLogo();
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The platform requires window features to be requested before setContentView; the support
        // action bar is hidden as well.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.authenticator_activity);
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle("");
            actionBar.hide();
        }

        LoginAnalytics.getInstance().trackActivityView();
        updateLogo();
        // A launch from AccountManager carries its response here, and onRequestContinued tells it
        // the request is still in progress.
        this.accountAuthenticatorResponse = getIntent().getParcelableExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE);

        if (accountAuthenticatorResponse != null) {
            accountAuthenticatorResponse.onRequestContinued();
        }

        // Each creation tries Smart Lock first; onResume then logs in while it is the current
        // provider.
        startProvider(SocialSignInManager.SignInProviderType.SMART_LOCK);
    }

    @Override
    public void onDestroy() {
        // Hiding progress here keeps the dialog from outliving the activity.
        hideProgress();
        super.onDestroy();
    }

    /**
     * The email path starts its provider without a progress dialog, while the Facebook and Google
     * handlers below show one first.
     */
    public static void handlePrimaryClick(AuthenticatorActivity activity, final View v) {
        LoginAnalytics.getInstance().trackLoginButtonTap();

        activity.resetSmartLock();
        activity.startProvider(SocialSignInManager.SignInProviderType.EMAIL);
    }

    public static void handleSecondaryClick(AuthenticatorActivity activity, final View v) {
        LoginAnalytics.getInstance().trackLoginButtonTap();

        activity.resetSmartLock();
        activity.showProgress();
        activity.startProvider(SocialSignInManager.SignInProviderType.FACEBOOK);
    }

    public static void handleViewActionClick(AuthenticatorActivity activity, final View v) {
        LoginAnalytics.getInstance().trackLoginButtonTap();

        activity.resetSmartLock();
        activity.showProgress();
        activity.startProvider(SocialSignInManager.SignInProviderType.GOOGLE);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (authController.getCurrentAuthType() == SocialSignInManager.SignInProviderType.SMART_LOCK) {
            authController.login(this);
        }
    }

    /**
     * The sign-in runs on signInActivity; the first activity only supplies the controller.
     */
    public static void startSignIn(AuthenticatorActivity activity, SocialSignInManager.SignInProviderType providerType,
            AuthenticatorActivity signInActivity) {
        activity.authController.initSignIn(signInActivity, providerType);
    }

    /**
     * Progress is hidden first. The AuthInfo from the "auth_info" extra then goes to the Smart
     * Lock save step with a listener for this activity, and the avatar task runs 500 ms later.
     */
    public static void handleAuthResult(AuthenticatorActivity activity, final Intent intent) {
        activity.hideProgress();
        AuthInfo result = (AuthInfo) intent.getSerializableExtra("auth_info");
        SmartLockSaveListener callback = new SmartLockSaveListener(activity);
        Threads.runOnActivity(activity, new SmartLockSaveCallback(activity, result, callback));
        Threads.postDelayed(new AvatarUpdateTask(activity, 0), 500L);
    }

    /**
     * Builds the result from the account that UserUtils.getOrCreateAccount returns. resultBundle
     * is set before finish so the authenticator response receives it instead of a cancel.
     */
    public static void onAuthSuccess(AuthenticatorActivity activity) {
        LoginAnalytics.getInstance().trackLoginSuccess();

        final Intent intent = new Intent();
        intent.putExtra(AccountManager.KEY_ACCOUNT_NAME, UserUtils.getOrCreateAccount().name);
        intent.putExtra(AccountManager.KEY_ACCOUNT_TYPE, UserUtils.getOrCreateAccount().type);
        activity.resultBundle = intent.getExtras();
        activity.setResult(RESULT_OK, intent);
        activity.finish();
    }

    public static void onSmartLockDone(AuthenticatorActivity activity, AuthenticatorActivity callbackActivity) {
        activity.completeAuthentication(null);
    }

    /**
     * Static code cannot call super on an instance, so this private wrapper exposes the default
     * back handling.
     */
    public static void callSuperOnBackPressed(AuthenticatorActivity activity) {
        activity.superOnBackPressed();
    }

    private void superOnBackPressed() {
        super.onBackPressed();
    }
}
