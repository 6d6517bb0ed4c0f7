/*
 * Runs a sign-in on a background thread and reports the result to a SignInListener. onPreExecute
 * announces the start, doInBackground turns the access token into an auth token and fills the
 * shared AuthInfo with token, user and login, and onPostExecute reports success or passes on the
 * error that doInBackground stored in AuthInfo.
 */
package com.lanvilor.social;

import android.os.AsyncTask;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.lanvilor.sdk.wrapper.Api;
import com.lanvilor.utils.Log;

import java.lang.ref.WeakReference;

public class AuthTokenTask extends AsyncTask<Void, Void, Boolean> {
    /**
     * Held weakly so the task does not keep the activity alive; onBeforeAuth may receive null if
     * the activity is already gone.
     */
    private final WeakReference<FragmentActivity> activityRef;
    private final AuthInfo authInfo;
    private final SocialSignInManager.SignInListener callback;

    public AuthTokenTask(FragmentActivity activity, AuthInfo authInfo, SocialSignInManager.SignInListener callback) {
        activityRef = new WeakReference<>(activity);
        this.authInfo = authInfo;
        this.callback = callback;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        try {
            String accessToken = authInfo.getAccessToken();
            if (TextUtils.isEmpty(accessToken)) {
                throw new IllegalArgumentException("AccessToken is empty");
            }
            String authToken = null;
            // Any token type other than these three leaves authToken null, which fails the
            // emptiness check below; EMAIL uses the access token itself as the auth token.
            switch (authInfo.getTokenType()) {
                case GOOGLE:
                    authToken = Api.getInstance().loginGoogle(accessToken);
                    break;
                case FACEBOOK:
                    authToken = Api.getInstance().loginFacebook(accessToken);
                    break;
                case EMAIL:
                    authToken = accessToken;
                    break;
                default:
                    break;
            }
            if (TextUtils.isEmpty(authToken)) {
                throw new IllegalArgumentException("AuthToken is empty");
            }
            authInfo.setAuthToken(authToken);

            if (authInfo.getUser() == null) {
                authInfo.setUser(Api.getInstance().getShareBuilder().getUser());
            }
            // If no user was set and the share builder also returns none, getEmail throws here and
            // the catch turns that into a failed result.
            authInfo.setLogin(authInfo.getUser().getEmail());

            return true;
        } catch (Exception e) {
            Log.error("SocialAsyncTask", e.getMessage(), e);
            authInfo.setError(e);
            return false;
        }
    }

    @Override
    protected void onPreExecute() {
        callback.onBeforeAuth(activityRef.get(), authInfo);
    }

    @Override
    protected void onPostExecute(Boolean result) {
        if (result) {
            callback.onAuthSuccess(authInfo);
        } else {
            callback.onAuthFailed(authInfo, authInfo.getError());
        }
    }
}
