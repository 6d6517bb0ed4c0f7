/*
 * Runs a Facebook login for the shared sign-in flow and hands the resulting access token to
 * SocialSignInManager's callbacks. setCallbacks must run first: it stores the callbacks, sets the
 * app id from resources, and registers facebookCallback with the LoginManager through a new
 * CallbackManager. startAuth then asks for the email and public_profile permissions. The login
 * screen's activity result must be routed back through handleActivityResult so the CallbackManager
 * can deliver success, cancel or error. On success a Graph "me" request is queued, and the token
 * is stored in authInfo and forwarded through onProviderStart.
 */
package com.lanvilor.social;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.util.Base64;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.internal.Validate;
import com.facebook.internal.instrument.crashshield.CrashShieldHandler;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.lanvilor.social.SocialSignInManager.ProviderCallbacks;
import com.lanvilor.social.SocialSignInManager.SignInProvider;
import com.lanvilor.utils.AppContext;
import com.lanvilor.utils.ClassUtils;
import com.lanvilor.utils.ConvertUtils;
import com.lanvilor.utils.Log;
import com.lanvilor.utils.ObjectUtils;
import com.lanvilor.utils.ResourceUtils;
import com.lanvilor.utils.StringUtils;

import java.lang.ref.WeakReference;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Objects;

import org.json.JSONObject;

import profile.PersonInfo;
import refs.RefUtils;

public class FacebookSignInProvider implements SignInProvider {

    private static final String TAG = ClassUtils.getClassName(FacebookSignInProvider.class);
    private CallbackManager callbackManager;
    private LoginManager loginManager;
    private ProviderCallbacks callbacks;
    private WeakReference<FragmentActivity> facebookActivity;
    private AuthInfo authInfo;

    private final FacebookCallback<LoginResult> facebookCallback = new FacebookCallback<LoginResult>() {
        @Override
        public void onCancel() {
            // Assumes setCallbacks has run and destroy has not cleared callbacks.
            callbacks.onProviderCanceled();
        }

        @Override
        public void onSuccess(LoginResult result) {
            // The Graph request is only queued here (executeAsync), so the token is forwarded
            // right after without waiting for the user info.
            FacebookSignInProvider.this.requestUserInfo(result.getAccessToken());
            FacebookSignInProvider.this.onTokenReceived(result.getAccessToken().getToken());
        }

        @Override
        public void onError(FacebookException error) {
            reportFailure(error);
        }

    };

    /**
     * Logs the app's signing-key hash at warn level as a two-element array: the label "Key: " and
     * the hash in standard Base64. The hash is null when it cannot be computed: no context,
     * package manager or signatures, a lookup or digest failure, or the Facebook SDK flagged as
     * crashing.
     */
    public static void logKeyHash(FacebookSignInProvider facebookSignInProvider) {
        Objects.requireNonNull(facebookSignInProvider);
        Object[] strArr = new Object[2];
        strArr[0] = "Key: ";
        Context context = AppContext.getApplication();
        // SHA-1 of the first signing certificate, Base64 encoded
        String sh1Fingerprint = null;
        if (!CrashShieldHandler.isObjectCrashing(FacebookSdk.class)) {
            try {
                // Validate.sdkInitialized throws if the Facebook SDK is not initialized; that
                // lands in the Throwable branch and leaves the hash null.
                Validate.sdkInitialized();
                if (context != null) {
                    PackageManager packageManager = context.getPackageManager();
                    if (packageManager != null) {
                        // Flag 64 is PackageManager.GET_SIGNATURES, which makes
                        // packageInfo.signatures filled in.
                        PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 64);
                        Signature[] signatures = packageInfo.signatures;
                        if (signatures != null && signatures.length != 0) {
                            MessageDigest digest = MessageDigest.getInstance("SHA-1");
                            digest.update(packageInfo.signatures[0].toByteArray());
                            // Flags 9 combine Base64.URL_SAFE (8) and NO_PADDING (1), so the
                            // digest is written with '-' and '_' and without '=' padding.
                            sh1Fingerprint = Base64.encodeToString(digest.digest(), 9);
                        }
                    }
                }
            } catch (PackageManager.NameNotFoundException | NoSuchAlgorithmException e) {
                sh1Fingerprint = null;
            } catch (Throwable e) {
                // Any other throwable goes to the crash shield and is not propagated.
                CrashShieldHandler.handleThrowable(e, FacebookSdk.class);
            }
        }

        // Swaps the URL-safe characters back to '+' and '/', giving standard Base64 without
        // padding; a null or empty hash is logged as null.
        strArr[1] = StringUtils.isNotEmpty(sh1Fingerprint)
                ? sh1Fingerprint.replaceAll("-", "+").replaceAll("_", "/")
                : null;
        Log.warn(TAG, strArr);
    }

    @Override
    public void handleActivityResult(int requestCode, int resultCode, Intent intent) {
        // Every result of the login screen must pass through here; the CallbackManager registered
        // in setCallbacks dispatches it to facebookCallback.
        callbackManager.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void startAuth(final FragmentActivity facebookActivity, AuthInfo authInfo) {
        this.authInfo = authInfo;

        // If an access token already exists, the old login is logged out before a new login asking for
        // email and public_profile.
        if (ObjectUtils.isNotNull(AccessToken.getCurrentAccessToken())) {
            loginManager.logOut();
        }
        // Held weakly so a pending login does not keep the activity alive; onTokenReceived skips
        // onProviderStart if the activity has been collected.
        this.facebookActivity = new WeakReference<>(facebookActivity);
        loginManager.logInWithReadPermissions(facebookActivity, Arrays.asList(new String[]{"email", "public_profile"}));
    }

    @Override
    public void setCallbacks(ProviderCallbacks callbacks) {

        this.callbacks = callbacks;
        // Reads the app id from the string resource "facebook_app_id" on every setCallbacks call,
        // before the login manager is set up.
        FacebookSdk.setApplicationId(ResourceUtils.getStringByName("facebook_app_id"));
        if (Log.isLoggable(Log.Level.INFO)) {
            logKeyHash(this);
        }

        loginManager = LoginManager.getInstance();
        CallbackManagerImpl impl = new CallbackManagerImpl();
        callbackManager = impl;
        LoginManager manager = loginManager;
        FacebookCallback<LoginResult> callback = this.facebookCallback;
        Objects.requireNonNull(manager);
        if (!(impl instanceof CallbackManagerImpl)) {
            throw new FacebookException("Unexpected CallbackManager, please use the provided Factory.");
        }
        // Binds facebookCallback to this CallbackManager so results passed to handleActivityResult
        // reach it.
        manager.registerCallback(impl, callback);
    }

    @Override
    public void destroy() {
        // After destroy, reportFailure and onTokenReceived do nothing, since both check authInfo
        // and callbacks for null.
        facebookActivity = null;
        callbacks = null;
        authInfo = null;
    }

    /**
     * Asks the Graph API for the name, gender, birthday and age_range of the token's user. The
     * response goes to FacebookUserInfoCallback, and any exception while building or queueing the
     * request is only logged, so the sign-in continues.
     */
    protected void requestUserInfo(@NonNull final AccessToken currentToken) {
        try {
            String message = "Start requesting userInfo";
            Log.debug(TAG, message);

            GraphRequest request = GraphRequest.newMeRequest(currentToken, FacebookUserInfoCallback.INSTANCE);

            Bundle parameters = new Bundle();
            parameters.putString("fields", "name,gender,birthday,age_range");
            request.setParameters(parameters);
            request.executeAsync();
        } catch (Exception e) {
            Log.error(TAG, e);
        }
    }

    /**
     * Stores the error and reports it only when both authInfo and callbacks are still set; after
     * destroy the error is dropped.
     */
    public void reportFailure(@Nullable final Exception exception) {
        if (ObjectUtils.isNotNull(authInfo) &&
                ObjectUtils.isNotNull(callbacks)) {
            authInfo.setError(exception);
            callbacks.onProviderFailed(authInfo, exception);
        }
    }

    /**
     * Stores the token, then starts the manager's token task with the login activity. If callbacks
     * are gone or the activity has been collected, the token stays in authInfo but nothing is
     * started.
     */
    public void onTokenReceived(@NonNull final String accessToken) {
        if (ObjectUtils.isNotNull(authInfo)) {
            authInfo.setAccessToken(accessToken);
            if (ObjectUtils.isNotNull(this.callbacks)) {
                final FragmentActivity activity = (FragmentActivity) RefUtils.get(facebookActivity);
                if (ObjectUtils.isNotNull(activity)) {
                    this.callbacks.onProviderStart(activity, authInfo);
                }
            }
        }
    }

    @Override
    public void reset() {
        // Only drops the activity; callbacks and authInfo stay, so the provider can be started
        // again.
        facebookActivity = null;
    }

    /**
     * Parses the Graph JSON into a PersonInfo; when parsing yields null, only the first debug line
     * is logged.
     */
    public static void saveUserInfo(@NonNull JSONObject jsonObject) {
        Log.debug(TAG, "Receive requesting userInfo");
        PersonInfo info = ConvertUtils.fromJson(jsonObject.toString(), PersonInfo.class);
        if (info != null) {
            Log.debug("UserParamsInfo", "Person: ", info);
            Log.debug(TAG, "UserInfo saved");
            UserParamsInfo params = new UserParamsInfo(
                    null,
                    null,
                    null,
                    null);
        }

    }

}
