/*
 * Runs Google One Tap sign-in for the shared flow and forwards the Google ID token as the access
 * token. startAuth lazily builds the SignInClient and BeginSignInRequest and calls beginSignIn;
 * its success and failure go to BeginSignInListener and LambdaGroup, which are given this
 * provider. The account picker's result comes back through handleActivityResult with request code
 * 1003. There the credential is read from the Intent and passed to handleCredential, which stores
 * the token and calls onProviderStart.
 */
package com.lanvilor.social;

import app.async.LazyValue;
import app.async.Threads;

import android.content.Intent;
import android.content.IntentSender;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import androidx.appcompat.widget.LambdaGroup;
import com.facebook.login.BeginSignInListener;
import com.lanvilor.social.SocialSignInManager.ProviderCallbacks;
import com.lanvilor.social.SocialSignInManager.SignInProvider;
import com.lanvilor.utils.ObjectUtils;
import com.lanvilor.utils.StringUtils;
import com.google.android.gms.auth.api.identity.BeginSignInRequest;
import com.google.android.gms.auth.api.identity.BeginSignInResult;
import com.google.android.gms.auth.api.identity.SignInClient;
import com.google.android.gms.auth.api.identity.SignInCredential;

import java.lang.ref.WeakReference;

import refs.RefUtils;

public class GoogleSignInProvider implements SignInProvider {
    private WeakReference<FragmentActivity> activity;
    private AuthInfo authInfo;
    private ProviderCallbacks callbacks;
    /**
     * Both values are built on first getValue by the shared factories. reset calls
     * clientHolder.reset(null) but leaves requestHolder untouched.
     */
    private final LazyValue<SignInClient> clientHolder = new LazyValue<>(SignInClientFactory.INSTANCE);
    private final LazyValue<BeginSignInRequest> requestHolder = new LazyValue<>(GoogleSignInRequestFactory.INSTANCE);

    /**
     * An empty ID token is reported as an error. Otherwise the token is stored, and
     * onProviderStart runs only while activity, callbacks and authInfo are all present; a
     * collected activity ends the attempt with the token saved.
     */
    private void handleCredential(SignInCredential credential) {
        String accessToken = credential.getGoogleIdToken();
        if (StringUtils.isNotEmpty(accessToken)) {
            if (ObjectUtils.isNotNull(this.authInfo)) {
                this.authInfo.setAccessToken(accessToken);
            }
            FragmentActivity myActivity = (FragmentActivity) RefUtils.get(this.activity);
            if (ObjectUtils.isNotNull(myActivity) && ObjectUtils.isNotNull(this.callbacks) && ObjectUtils.isNotNull(this.authInfo)) {
                this.callbacks.onProviderStart(myActivity, this.authInfo);
            }
        } else {
            reportError(new Exception("Google's token is empty"));
        }
    }

    @Override
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 1003, the code forwardSignInResult uses, is handled; other codes are
        // ignored.
        if (requestCode == 1003) {
            switch (resultCode) {
                // -1 is Activity.RESULT_OK. A result with data is parsed into a credential, and
                // any exception while reading it is reported as an error; RESULT_OK without data
                // counts as a cancel.
                case -1:
                    if (ObjectUtils.isNotNull(data)) {
                        try {
                            handleCredential(this.clientHolder.getValue().getSignInCredentialFromIntent(data));
                            return;
                        } catch (Exception e) {
                            reportError(e);
                            return;
                        }
                    } else {
                        Threads.ifNotNull(this.callbacks, SocialSignInManager.ProviderCallbacks::onProviderCanceled);
                        return;
                    }
                // 0 is Activity.RESULT_CANCELED; any other result code returns without notifying
                // callbacks.
                case 0:
                    Threads.ifNotNull(this.callbacks, SocialSignInManager.ProviderCallbacks::onProviderCanceled);
                    return;
                default:
                    return;
            }
        }
    }

    @Override
    public void startAuth(FragmentActivity activity, AuthInfo authInfo) {
        // Stored before beginSignIn so the asynchronous listeners and handleCredential can find
        // them.
        this.authInfo = authInfo;
        this.activity = new WeakReference<>(activity);
        LazyValue<SignInClient> lazyValue = this.clientHolder;
        SignInClient value = lazyValue.getValue();
        // The activity-scoped addOnSuccessListener and addOnFailureListener overloads tie both
        // listeners to the activity's lifecycle.
        value.beginSignIn(this.requestHolder.getValue())
                .addOnSuccessListener(activity, new BeginSignInListener(this, activity))
                .addOnFailureListener(activity, new LambdaGroup(this, 6));
    }

    /**
     * Opens Google's account picker for request code 1003; a picker that cannot be opened is
     * reported as an error.
     */
    public static void forwardSignInResult(GoogleSignInProvider provider, FragmentActivity activity, BeginSignInResult result) {
        try {
            activity.startIntentSenderForResult(result.getPendingIntent().getIntentSender(), 1003, null, 0, 0, 0);
        } catch (IntentSender.SendIntentException e) {
            provider.reportError(e);
        }
    }

    @Override
    public void setCallbacks(ProviderCallbacks callbacks2) {
        this.callbacks = callbacks2;
    }

    /**
     * Callbacks are notified even when authInfo is null, in which case null is passed as the
     * AuthInfo.
     */
    public void reportError(@Nullable Exception exception) {
        if (ObjectUtils.isNotNull(this.authInfo)) {
            this.authInfo.setError(exception);
        }
        if (ObjectUtils.isNotNull(this.callbacks)) {
            this.callbacks.onProviderFailed(this.authInfo, exception);
        }
    }

    @Override
    public void destroy() {
        // Calls reset first, which resets the client holder and drops the activity, then clears
        // callbacks and authInfo.
        reset();
        this.callbacks = null;
        this.authInfo = null;
    }

    @Override
    public void reset() {
        this.clientHolder.reset(null);
        this.activity = null;
    }
}
