/*
 * Signs in with credentials saved in Smart Lock. startAuth gets the SmartLockController for the
 * activity, registers the credential listener and the connection callbacks, and calls onCreate;
 * once connected, SmartLockAuthListener is run with the activity. A chosen credential goes to
 * signInWithCredential, which starts a fresh EMAIL sign-in through AuthenticatorController instead
 * of calling onProviderStart. Cancels and errors go back through the manager's callbacks. Many
 * steps go through Threads.ifNotNull, so they are skipped once the activity, controller or
 * callbacks are cleared.
 */
package com.lanvilor.social;

import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import app.async.SignInErrorCallback;
import app.async.Threads;

import com.lanvilor.app.R;
import com.lanvilor.controllers.AuthenticatorController;
import com.lanvilor.controllers.ISmartLock;
import com.lanvilor.controllers.SmartLockController;
import com.lanvilor.social.SocialSignInManager.ProviderCallbacks;
import com.lanvilor.social.SocialSignInManager.SignInProvider;
import com.lanvilor.social.SocialSignInManager.SignInProviderType;
import com.lanvilor.utils.ClassUtils;
import com.lanvilor.utils.ConnectivityMonitor;
import com.lanvilor.utils.Log;
import com.lanvilor.utils.ResourceUtils;
import com.lanvilor.utils.StringUtils;

import java.lang.ref.WeakReference;
import java.util.Objects;

import refs.RefUtils;

public class SmartLockSignInProvider implements SignInProvider {

    private static final String TAG = ClassUtils.getClassName(SmartLockSignInProvider.class);

    private SmartLockController smartLock;
    private ProviderCallbacks callbacks;
    private WeakReference<FragmentActivity> activity;
    private AuthInfo authInfo;

    private final ISmartLock.CredentialSmartLockListener smartLockListener = new ISmartLock.CredentialSmartLockListener() {

        @Override
        public void onCancelableCredentialDialog() {
            // A dismissed credential dialog counts as a cancel only while online; offline it is
            // reported as a connection error instead.
            if (ConnectivityMonitor.isConnected()) {
                // reset hides the dialog and drops the activity, which lets the next startAuth set
                // the controller up again.
                reset();
                Threads.ifNotNull(callbacks, ProviderCallbacks::onProviderCanceled);
            } else {
                reportError(new Exception(
                        ResourceUtils.getString2(R.string.error_message_connection)));
            }
        }

        @Override
        public void handleCredential(String login, String password, String fullName) {
            // Runs only while the activity is still referenced; the credential is then signed in
            // on that activity.
            Threads.ifNotNull(getActivity(SmartLockSignInProvider.this),
                    new SmartLockCredentialAction(SmartLockSignInProvider.this, login, password, fullName));
        }
    };

    private final ISmartLock.OnConnectionCallbacks connectionCallback = new ISmartLock.OnConnectionCallbacks() {

        @Override
        public void onConnected() {
            String message = "Connected";
            Log.debug(TAG, message);
            Threads.ifNotNull(getActivity(SmartLockSignInProvider.this),
                    new SmartLockAuthListener(SmartLockSignInProvider.this));
        }

        @Override
        public void onConnectionSuspended() {
            // A suspended connection only hides the dialog; callbacks are not notified.
            hideSmartLockDialog(SmartLockSignInProvider.this);
        }

    };


    /**
     * A non-empty login builds a new EMAIL AuthInfo from the Smart Lock login, password and full
     * name and does not use the provider's own authInfo. An empty login reports "Empty
     * credential", but only when both callbacks and authInfo are set.
     */
    public static void signInWithCredential(
            SmartLockSignInProvider instance,
            String login, String password, String fullName,
            FragmentActivity fragmentActivity) {
        Objects.requireNonNull(instance);
        if (StringUtils.isNotEmpty(login)) {
            AuthInfo authInfo = new AuthInfo(SignInProviderType.EMAIL);
            authInfo.setLogin(login);
            authInfo.setPassword(password);
            authInfo.setFullName(fullName);
            AuthenticatorController.getInstance().initSignIn(fragmentActivity, authInfo);
        } else {
            Exception exc = new Exception("Empty credential");
            Threads.ifBothNotNull(instance.callbacks, instance.authInfo,
                    new SignInErrorCallback(exc, 1));
        }
    }

    /**
     * Returns null once the activity has been collected or reset has cleared the reference.
     */
    static FragmentActivity getActivity(SmartLockSignInProvider instance) {
        return (FragmentActivity) RefUtils.get(instance.activity);
    }

    static void hideSmartLockDialog(SmartLockSignInProvider instance) {
        Threads.ifNotNull(instance.smartLock, SmartLockHideAction.INSTANCE);
    }

    static void requestSmartLockSignIn(SmartLockSignInProvider instance) {
        Threads.ifNotNull(instance.smartLock, SmartLockController::requestSignin);
    }

    @Override
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwarded only when a controller exists, that is, after startAuth and before destroy.
        Threads.ifNotNull(this.smartLock, new SmartLockResultAction(requestCode, resultCode, data));
    }

    @Override
    public void startAuth(
            FragmentActivity fragmentActivity, AuthInfo authInfo) {
        // reset or destroy clears the activity, which allows a new setup. Until then, repeat calls
        // keep the first authInfo and activity.
        if (smartLock != null && activity != null) {
            String message = "SmartLock already initialized";
            Log.warn(TAG, message);
            return;
        }
        this.authInfo = authInfo;
        this.activity = new WeakReference<>(fragmentActivity);
        // Gets the controller for this activity; both listeners are registered before onCreate is
        // called on it.
        smartLock = SmartLockController.getInstance(fragmentActivity);
        smartLock.setCredentialSmartLockListener(smartLockListener);
        smartLock.setConnectionCallback(connectionCallback);
        smartLock.onCreate();
    }

    @Override
    public void setCallbacks(ProviderCallbacks callbacks) {

        this.callbacks = callbacks;
    }

    @Override
    public void destroy() {
        // reset needs the controller to hide the dialog, so it must run before smartLock is
        // cleared.
        reset();
        smartLock = null;
        callbacks = null;
        authInfo = null;
    }

    /**
     * Errors go through SignInErrorCallback only when both callbacks and authInfo are set; after
     * destroy they are dropped.
     */
    public void reportError(final Exception exp) {
        Threads.ifBothNotNull(callbacks, authInfo, new SignInErrorCallback(exp, 1));
    }

    @Override
    public void reset() {
        Threads.ifNotNull(smartLock, SmartLockHideAction.INSTANCE);
        this.activity = null;
    }

}
