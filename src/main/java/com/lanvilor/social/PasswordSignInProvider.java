/*
 * Signs in with a login and password for the shared flow. startAuth takes a "username" extra from
 * the activity's Intent. It then either opens the app's login form when login or password is
 * missing, or runs LoginTask in the background. LoginTask registers the user first when authInfo
 * marks a new user, then logs in and hands the token to onTokenReceived, which starts the
 * manager's token task. Any failure goes to reportError.
 */
package com.lanvilor.social;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.lanvilor.controllers.AuthenticatorController;
import com.lanvilor.sdk.models.UserProfile;
import com.lanvilor.sdk.wrapper.Api;
import com.lanvilor.sdk.wrapper.utils.PackageUtils;
import com.lanvilor.social.SocialSignInManager.ProviderCallbacks;
import com.lanvilor.social.SocialSignInManager.SignInProvider;

import java.lang.ref.WeakReference;

public class PasswordSignInProvider implements SignInProvider {
    private WeakReference<FragmentActivity> activity;
    private AuthInfo authInfo;
    private ProviderCallbacks callbacks;

    @Override
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a cancelled result for request code 1 is handled: the error is cleared and
        // callbacks hear of the cancel. authInfo must already have been set by startAuth.
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_CANCELED) {
                authInfo.setError(null);
                if (callbacks != null) {
                    callbacks.onProviderCanceled();
                }
            }
        }
    }

    @Override
    public void startAuth( 
            FragmentActivity activity, AuthInfo authInfo) {
        this.authInfo = authInfo;
        this.activity = new WeakReference<>(activity);
        // Reads the Intent of the activity just passed in; a non-empty "username" extra overrides
        // any login already in authInfo.
        String userName = this.activity.get().getIntent().getStringExtra("username");
        if (!TextUtils.isEmpty(userName)) {
            this.authInfo.setLogin(userName);
        }
        // If either field is empty, the user is sent to the login form and no API call is made.
        if (TextUtils.isEmpty(authInfo.getLogin()) || TextUtils.isEmpty(authInfo.getPassword()))
            AuthenticatorController.getInstance().openLoginForm(activity);
        else {
            // The task keeps its own reference to authInfo, so it runs to the end even after
            // destroy. onTokenReceived and reportError read the provider's fields and do nothing
            // once they are cleared.
            LoginTask task = new LoginTask(authInfo);
            PackageUtils.runInBackground(task);
        }
    }

    public void reportError(@Nullable Exception exception) {
        AuthInfo info = authInfo;
        if (info == null) {
            return;
        }
        info.setError(exception);
        ProviderCallbacks cb = callbacks;
        if (cb != null) {
            cb.onProviderFailed(info, exception);
        }
    }

    @Override
    public void setCallbacks(ProviderCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    @Override
    public void destroy() {
        activity = null;
        callbacks = null;
        authInfo = null;
    }

    /**
     * Called from LoginTask's background thread. onProviderStart gets the activity only if it is
     * still alive; otherwise the token is stored and nothing else happens.
     */
    public void onTokenReceived(@NonNull String accessToken) {
        AuthInfo info = authInfo;
        if (info == null) {
            return;
        }
        info.setAccessToken(accessToken);
        ProviderCallbacks cb = callbacks;
        WeakReference<FragmentActivity> ref = activity;
        if (cb != null && ref != null) {
            FragmentActivity oftheActivity = ref.get();
            if (oftheActivity != null) {
                cb.onProviderStart(oftheActivity, info);
            }
        }
    }

    @Override
    public void reset() {
        activity = null;
    }

    private class LoginTask implements Runnable {

        private final AuthInfo authInfo;

        LoginTask(AuthInfo authInfo) {
            this.authInfo = authInfo;
        }

        @Override
        public void run() {
            try {
                // The registered profile is kept in authInfo and the login below reuses the same
                // credentials; an exception from registration skips the login.
                if (this.authInfo.isNewUser()) {
                    final UserProfile user = Api.getInstance().getLinksBuilder()
                            .registerUser(this.authInfo.getLogin(), this.authInfo.getPassword(), this.authInfo.getFullName(), null);
                    this.authInfo.setUser(user);
                }

                final String accessToken = Api.getInstance().loginWithPassword(this.authInfo.getLogin(), this.authInfo.getPassword());
                // An empty token is turned into an exception so it goes through reportError like
                // an API failure.
                if (TextUtils.isEmpty(accessToken))
                    throw new IllegalStateException("Token is empty");
                onTokenReceived(accessToken);
            } catch (Exception ex) {
                reportError(ex);
            }

        }
    }

}
