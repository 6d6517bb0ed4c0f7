/*
 * Drives sign-in through a lazily built SocialSignInManager that holds one provider per type
 * (email, smart lock, Facebook, Google) and reports back through socialAuthCallback. A successful
 * result with a token is posted to the main thread. There completeAuthSucceed stores the account
 * and tokens, restores or clears lock state, and sends AUTHENTICATION_SUCCESSES then
 * AUTHENTICATION_COMPLETED over the local broadcast manager; failures and cancels send
 * AUTHENTICATION_FAILED. Other helpers fill an email autocomplete from device accounts, check
 * whether a login exists, reset passwords and open the screens for each sign-in step.
 */
package com.lanvilor.controllers;

import android.accounts.Account;
import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Patterns;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.lanvilor.activities.authenticator.AuthenticatorActivity;
import com.lanvilor.activities.authenticator.EmailEditActivity_;
import com.lanvilor.activities.authenticator.EnterPasswordEditActivity_;
import com.lanvilor.activities.authenticator.FullNameEditActivity_;
import com.lanvilor.activities.authenticator.SetPasswordEditActivity_;
import com.lanvilor.app.R;
import com.lanvilor.prefs.LockPrefs;
import com.lanvilor.sdk.wrapper.Api;
import com.lanvilor.sdk.wrapper.utils.AccountAuthenticator;
import com.lanvilor.sdk.wrapper.utils.GoogleAnalyticsUtils;
import com.lanvilor.sdk.wrapper.utils.PackageUtils;
import com.lanvilor.social.AuthInfo;
import com.lanvilor.social.FacebookSignInProvider;
import com.lanvilor.social.GoogleSignInProvider;
import com.lanvilor.social.PasswordSignInProvider;
import com.lanvilor.social.SmartLockSignInProvider;
import com.lanvilor.social.SocialSignInManager;
import com.lanvilor.syncadapter.SyncService;
import com.lanvilor.utils.Log;
import com.lanvilor.utils.ProgressDialogUtils;
import com.lanvilor.utils.UserUtils;
import com.lanvilor.utils.ViewUtils;

import app.async.Threads;
import app.dispatch.RateLimiter;

import java.util.ArrayList;
import java.util.HashSet;

public class AuthenticatorController {
    private static final String TAG = "AuthenticatorController";

    private static AuthenticatorController mInstance;

    /**
     * Volatile, so the double-checked creation in getSocialSignInManager publishes the fully
     * registered manager to other threads; reset() nulls it, and the next access builds a new one.
     */
    private volatile SocialSignInManager socialSignInManager;

    public static boolean fillDropDownAccounts(AutoCompleteTextView autoCompleteTextView, boolean fillMail) {
        String bestEMail = null;
        String appPackage = PackageUtils.getPackageName();
        // The set drops addresses shared by several accounts; its iteration order, and so the
        // suggestion order, is unspecified.
        HashSet<String> emailSet = new HashSet<>();
        for (Account account : AccountAuthenticator.getAccountManager().getAccounts()) {
            String possibleEmail = account.name;
            if (Patterns.EMAIL_ADDRESS.matcher(possibleEmail).matches()) {
                emailSet.add(possibleEmail);
                if ((TextUtils.isEmpty(bestEMail) && possibleEmail.contains("gmail.com"))
                        || account.type.contains(appPackage)) {
                    bestEMail = possibleEmail;
                }
            }
        }

        if (!emailSet.isEmpty()) {
            ArrayAdapter<String> adapter = new ArrayAdapter<>(
                    autoCompleteTextView.getContext(),
                    android.R.layout.simple_dropdown_item_1line,
                    new ArrayList<>(emailSet));

            // Fills the text only when asked to, only when the field is empty so typed input is
            // kept, and only when a guess exists.
            if (fillMail && TextUtils.isEmpty(autoCompleteTextView.getText())
                    && !TextUtils.isEmpty(bestEMail)) {
                autoCompleteTextView.setText(bestEMail);
            }
            autoCompleteTextView.setAdapter(adapter);
            // Threshold 1 shows suggestions from the first typed character.
            autoCompleteTextView.setThreshold(1);
            return true;
        }
        return false;
    }

    public static AuthenticatorController getInstance() {
        if (mInstance == null) {
            synchronized (AuthenticatorController.class) {
                if (mInstance == null) {
                    mInstance = new AuthenticatorController();
                }
            }
        }
        return mInstance;
    }

    /**
     * The account work is queued for the main thread instead of running on the caller's thread.
     */
    public static void handleAuthSucceedAsync(final AuthInfo authInfo, final Runnable callback) {
        Threads.postToMain(new CallbackDispatcher(authInfo, callback, 0));
    }

    /**
     * The account is added or updated and SUCCESSES is broadcast before the tokens and user info
     * are stored. Once skip_on_update is set, the finally block clears it even when storing fails.
     * Any exception is shown as a toast and broadcast as AUTHENTICATION_FAILED, and the method
     * returns before sync starts, before COMPLETED is sent and before the callback runs.
     */
    static void completeAuthSucceed(AuthInfo authInfo, Runnable callback) {
        Account authAccount;

        try {
            authAccount = UserUtils.addOrUpdateAccount(authInfo.getLogin(), authInfo.getPassword());

            Intent intent = new Intent("AUTHENTICATION_SUCCESSES");
            intent.putExtra("auth_info", authInfo);
            PackageUtils.getLocalBroadcastManager().sendBroadcast(intent);

            Account account = UserUtils.getOrCreateAccount();
            AccountAuthenticator.getAccountManager().setUserData(account, "skip_on_update", "true");
            try {
                UserUtils.setLoggingOut(false);
                AccountAuthenticator.updateAuthToken(authAccount, authInfo.getAuthToken());
                AccountAuthenticator.setAccessToken(authAccount, authInfo.getAuthToken());

                // if same account logged, load the hash and locked information
                String userEmail = authInfo.getUser().getEmail();

                UserUtils.saveUserInfo(authAccount, authInfo.getUser(), authInfo.isNewUser());

                LockPrefs lockPrefs = new LockPrefs(PackageUtils.getAppContext());
                String savedHash = lockPrefs.hashForLogout().getOr(null);
                // For non-email sign-ins with a saved logout hash whose saved email matches the
                // user's email (ignoring case), the rate limiter is expired, the hash is restored,
                // the app is locked and the attempt count is set to 9. Email sign-ins clear all
                // lock state. Other sign-ins without a match keep the current lock settings; in
                // every case the saved logout prefs are then cleared.
                boolean isEmail = authInfo.getTokenType() == SocialSignInManager.SignInProviderType.EMAIL;
                final boolean hasHash = !isEmail && !TextUtils.isEmpty(savedHash) &&
                        !TextUtils.isEmpty(userEmail) &&
                        userEmail.equalsIgnoreCase(lockPrefs.userEmailForLogout().getOr(null));

                if (hasHash) {
                    RateLimiter.getInstance().expire();
                    UserUtils.setUnlockAttemptCount(9);
                    UserUtils.setHash(savedHash);
                    UserUtils.setLocked(true);
                } else if (isEmail) {
                    UserUtils.setUnlockAttemptCount(0);
                    UserUtils.setLockInScreen(false);
                    UserUtils.setLocked(false);
                    UserUtils.setHash(null);
                }
                lockPrefs.clear();
            } finally {
                AccountAuthenticator.clearSkipOnUpdate(UserUtils.getOrCreateAccount());
            }
        } catch (Exception e) {
            Log.error(TAG, e.getMessage(), e);
            ViewUtils.showToastMessage(e.getMessage(), Toast.LENGTH_LONG);
            onLoginFailed(e);
            return;
        }

        // Reached only after a successful store: sync starts, then the completed broadcast is sent
        // and the optional callback runs, all on the same thread.
        SyncService.initialize(true);

        Intent intent = new Intent("AUTHENTICATION_COMPLETED");
        intent.putExtra("auth_info", authInfo);
        PackageUtils.getLocalBroadcastManager().sendBroadcast(intent);

        if (callback != null) {
            callback.run();
        }
    }

    /**
     * Runs the reset request on the caller's thread; resetPassword calls it from a background
     * thread. Any exception from the request goes to onError.
     */
    public static void runResetPassword(String email, ResetPasswordCallback callback) {
        try {
            Api.getInstance().getLinksBuilder().resetPassword(email);
            callback.onResult();
        } catch (Exception e) {
            callback.onError(e);
        }
    }

    /**
     * Sends AUTHENTICATION_FAILED with no extras; cancels also arrive here, with a null exception.
     */
    private static void onLoginFailed(Exception e) {
        Intent intent = new Intent("AUTHENTICATION_FAILED");
        PackageUtils.getLocalBroadcastManager().sendBroadcast(intent);
    }

    /**
     * Tears down every provider and drops the manager, so getSocialSignInManager builds a fresh
     * one next time.
     */
    private void destroySocialSignInManager() {
        if(socialSignInManager != null) {
            socialSignInManager.destroyProviders();
            socialSignInManager = null;
        }
    }

    /**
     * Double-checked creation locked on this: all providers are registered on a local manager
     * before it is assigned to the volatile field, so other threads never see a partly registered
     * one.
     */
    private SocialSignInManager getSocialSignInManager() {
        if(socialSignInManager == null) {
            synchronized (this) {
                if(socialSignInManager == null) {
                    SocialSignInManager manager = new SocialSignInManager(socialAuthCallback);
                    manager.registerProvider(
                            SocialSignInManager.SignInProviderType.EMAIL,
                            new PasswordSignInProvider());
                    manager.registerProvider(
                            SocialSignInManager.SignInProviderType.SMART_LOCK,
                            new SmartLockSignInProvider());
                    manager.registerProvider(
                            SocialSignInManager.SignInProviderType.FACEBOOK,
                            new FacebookSignInProvider());
                    manager.registerProvider(
                            SocialSignInManager.SignInProviderType.GOOGLE,
                            new GoogleSignInProvider());
                    socialSignInManager = manager;
                }
            }
        }

        return socialSignInManager;
    }

    /**
     * Results without an auth token are ignored, so nothing is stored or broadcast for them.
     */
    private void onLoginSucceed(AuthInfo authInfo) {
        if(TextUtils.isEmpty(authInfo.getAuthToken())) {
            return;
        }
        handleAuthSucceedAsync(authInfo, null);
    }

    /**
     * Maps the provider type to a tracking label; any other type leaves the label null, and no
     * event is sent.
     */
    private void sendLoginEvents(AuthInfo authInfo) {
        String authTrackingAction = null;
        switch (authInfo.getTokenType()) {
            case EMAIL:
                authTrackingAction = "Login - Email";
                break;
            case SMART_LOCK:
                authTrackingAction = "Login - Smart Lock";
                break;
            case FACEBOOK:
                authTrackingAction = "Login - Facebook";
                break;
            case GOOGLE:
                authTrackingAction = "Login - Google";
                break;
        }

        // Send GA tracking event;
        if (!TextUtils.isEmpty(authTrackingAction)) {
            String screen = AuthenticatorActivity.class.getName();
            GoogleAnalyticsUtils.getInstance().trackAccountEvent(screen, "Account", authTrackingAction);
        }
    }

    private final SocialSignInManager.SignInListener socialAuthCallback = new SocialSignInManager.SignInListener() {
        @Override
        public void onBeforeAuth(FragmentActivity activity, AuthInfo authInfo) {
            // An empty access token hides any progress dialog; otherwise a signing-in message is
            // shown on the activity.
            if (TextUtils.isEmpty(authInfo.getAccessToken())) {
                ProgressDialogUtils.hideProgress(activity);
            } else {
                ProgressDialogUtils.showMessageById(activity,
                        R.string.signing_in_progress);
            }
        }

        @Override
        public void onAuthSuccess(AuthInfo authInfo) {
            // Storing is only queued for the main thread, so the tracking event below can be sent
            // before the account is stored.
            onLoginSucceed(authInfo);

            // Send the GA event for login success
            sendLoginEvents(authInfo);
        }

        @Override
        public void onAuthFailed(AuthInfo authInfo, Exception authException) {
            onLoginFailed(authException);
        }

        @Override
        public void onAuthCanceled() {
            // A cancel is reported through the same failure broadcast as an error.
            onLoginFailed(null);
        }
    };

    // Login methods
    public void checkLogin(final CheckLoginCallback callback) {
        // Runs synchronously on the caller's thread: the userExists answer for the current login
        // is passed on as isAvailable, and any exception is logged and handed to onError.
        try {
            boolean isAvailable = Api.getInstance().getLinksBuilder()
                    .userExists(getAuthInfo().getLogin());
            callback.onResult(isAvailable);
        } catch (Exception e) {
            Log.error(TAG, e.getMessage(), e);
            callback.onError(e);
        }
    }

    /**
     * May build the manager first, then returns its current AuthInfo.
     */
    public AuthInfo getAuthInfo() {
        return getSocialSignInManager().getCurrentAuthInfo();
    }

    public SocialSignInManager.SignInProviderType getCurrentAuthType(){
        return getAuthInfo().getTokenType();
    }

    /**
     * Starts sign-in with a fresh AuthInfo of the given provider type.
     */
    public void initSignIn(FragmentActivity activity, SocialSignInManager.SignInProviderType providerType){
        initSignIn(activity, new AuthInfo(providerType));
    }

    public void initSignIn(FragmentActivity authActivity, AuthInfo incomingAuthInfo){
        getSocialSignInManager().signIn(authActivity, incomingAuthInfo);
    }

    /**
     * Only email sign-ins are started here, and only when a current provider exists; other types
     * do nothing.
     */
    public void login(final FragmentActivity authActivity) {
        SocialSignInManager.SignInProvider provider = getSocialSignInManager().getCurrentProvider();
        AuthInfo authInfo = getAuthInfo();

        if (provider != null && authInfo.getTokenType() == SocialSignInManager.SignInProviderType.EMAIL) {
            provider.startAuth(authActivity, authInfo);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        getSocialSignInManager().onActivityResult(requestCode, resultCode, data);
    }

    public void openEnterPasswordForm(final Activity authActivity) {
        // Each open*Form method posts its screen start to the UI thread, so callers on any thread
        // can use them.
        PackageUtils.runInUIThread(new PackageUtils.ActivityRunnable(authActivity) {
            @Override
            public void run(Activity activity) {
                new EnterPasswordEditActivity_.EnterPasswordEditIntentBuilder(activity)
                        .start();
            }

        });
    }

    public void openFullNameForm(final Activity authActivity) {
        PackageUtils.runInUIThread(new PackageUtils.ActivityRunnable(authActivity) {
            @Override
            public void run(Activity activity) {
                new FullNameEditActivity_.FullNameEditIntentBuilder(activity)
                        .start();
            }

        });
    }

    public void openLoginForm(final Activity authActivity) {
        PackageUtils.runInUIThread(new PackageUtils.ActivityRunnable(authActivity) {
            @Override
            public void run(Activity activity) {
                EmailEditActivity_.EmailEditIntentBuilder b = new EmailEditActivity_.EmailEditIntentBuilder(activity);
                // Brings an existing email screen to the front instead of stacking a new one, and
                // starts it for a result with request code 1.
                b.flags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                b.startForResult(1);
            }
        });
    }

    public void openSetPasswordForm(final Activity authActivity) {
        PackageUtils.runInUIThread(new PackageUtils.ActivityRunnable(authActivity) {
            @Override
            public void run(Activity activity) {
                new SetPasswordEditActivity_.IntentBuilder(activity)
                        .start();
            }
        });
    }

    public void reset() {
        destroySocialSignInManager();
    }

    /**
     * Resets only the active provider and keeps the manager and its other providers.
     */
    public void resetCurrentProvider() {
        SocialSignInManager.SignInProvider provider = getSocialSignInManager().getCurrentProvider();
        if (provider != null) {
            provider.reset();
        }
    }

    /**
     * With an empty current login it does nothing and never calls the callback; otherwise the
     * request runs in the background, and the callback fires on that thread.
     */
    public void resetPassword(ResetPasswordCallback callback) {
        String email = getAuthInfo().getLogin();
        if (!TextUtils.isEmpty(email)) {
            PackageUtils.runInBackground(() -> runResetPassword(email, callback));
        }
    }

    public interface CheckLoginCallback {
        void onResult(boolean isAvailable);

        void onError(Exception e);
    }

    public interface ResetPasswordCallback {
        void onResult();

        void onError(Exception e);
    }
}
