/*
 * Drives Google Identity password sign-in and password saving for one FragmentActivity, keeping
 * one controller per activity in a weak map. onCreate and requestSignin both start a beginSignIn
 * request and attach listener objects; the static forward methods are the entry points that let
 * such objects reach the private handlers. handleConnectResult and handleConnectFailure set the
 * connected flag that saving depends on, and they fire the connection callback. Intents launched
 * here return through onActivityResult by request code, which feeds the credential and save
 * listeners.
 */
package com.lanvilor.controllers;

import text.MessageBuilder;

import app.async.LazyValue;
import app.async.Threads;
import app.dispatch.ContentSwapCallback;
import app.dispatch.PaginationCallback;
import app.dispatch.TaskCallback;
import app.tasks2.Consumer;

import com.google.android.gms.tasks.Task;

import listeners.SmartLockSuccessListener;

import support.SmartLockSupport;

import android.app.Activity;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentSender;
import android.net.Uri;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import androidx.appcompat.widget.LambdaGroup;
import com.lanvilor.sdk.models.UserProfile;
import com.lanvilor.social.AuthInfo;
import com.lanvilor.social.SocialSignInManager;
import com.lanvilor.utils.AppContext;
import com.lanvilor.utils.ClassUtils;
import com.lanvilor.utils.Log;
import com.lanvilor.utils.StringUtils;
import com.google.android.gms.auth.api.identity.BeginSignInRequest;
import com.google.android.gms.auth.api.identity.CredentialSavingClient;
import com.google.android.gms.auth.api.identity.Identity;
import com.google.android.gms.auth.api.identity.SignInClient;
import com.google.android.gms.auth.api.identity.BeginSignInResult;
import com.google.android.gms.auth.api.identity.SavePasswordRequest;
import com.google.android.gms.auth.api.identity.SavePasswordResult;
import com.google.android.gms.auth.api.identity.SignInCredential;
import com.google.android.gms.auth.api.identity.SignInPassword;
import com.google.android.gms.common.api.ApiException;

import java.lang.ref.WeakReference;
import java.util.Objects;
import java.util.WeakHashMap;
import java.util.concurrent.atomic.AtomicBoolean;


public class SmartLockController implements ISmartLock {

    private static final String TAG = ClassUtils.getClassName(SmartLockController.class);

    /**
     * Request codes passed to startIntentSenderForResult. onActivityResult switches on them, so
     * they must stay distinct, and it ignores any other code.
     */
    private static final int REQUEST_CODE_SMARTLOCK = 1001;
    private static final int REQUEST_CODE_SAVE_PASSWORD = 1002;

    /**
     * Built on the first getValue from the application context. requireNonNull throws
     * NullPointerException if no application is available yet.
     */
    private final LazyValue<SignInClient> signInClient = new LazyValue<>(() -> {
        Application application = AppContext.getApplication();
        Objects.requireNonNull(application, "null reference");
        return Identity.getSignInClient(application);
    });

    /**
     * Asks only for saved-password credentials, with auto-select turned off.
     */
    private final LazyValue<BeginSignInRequest> signInRequest = new LazyValue<>(() -> {
        BeginSignInRequest.Builder builder = new BeginSignInRequest.Builder();
        BeginSignInRequest.PasswordRequestOptions.Builder optionBuilder = new BeginSignInRequest.PasswordRequestOptions.Builder();
        optionBuilder.setSupported(true);
        builder.setPasswordRequestOptions(optionBuilder.build());
        builder.setAutoSelectEnabled(false);
        return builder.build();
    });

    /**
     * Weak keys let a finished activity and its controller be collected. The controller refers to
     * its activity only through a WeakReference, so the map value does not keep its own key alive.
     */
    private static final WeakHashMap<FragmentActivity, SmartLockController> map = new WeakHashMap<>();

    private OnConnectionCallbacks connectionCallback;

    @Nullable
    private CredentialSmartLockListener credentialSmartLockListener;

    @Nullable
    private SaveSmartLockListener saveSmartLockListener;

    private final WeakReference<FragmentActivity> activityRef;

    private final AtomicBoolean isActive = new AtomicBoolean(false);
    /**
     * Set by the beginSignIn outcome handlers and cleared by onDestroy. A credential is saved only
     * while this flag is true.
     */
    private final AtomicBoolean isConnected = new AtomicBoolean(false);

    private SmartLockController(FragmentActivity activity) {
        activityRef = new WeakReference<>(activity);
    }

    private FragmentActivity getActivity() {
        return activityRef.get();
    }

    /**
     * Synchronizing on the map gives concurrent callers for the same activity one shared
     * controller. A new activity instance, for example after recreation, gets a fresh controller
     * with no listeners and the connected flag false.
     */
    @Keep
    public static SmartLockController getInstance(FragmentActivity activity) {
        synchronized (map) {
            SmartLockController controller = map.get(activity);
            if(controller == null) {
                controller = new SmartLockController(activity);
                map.put(activity, controller);
            }

            return controller;
        }
    }

    private SignInClient getSignInClient() {
        return signInClient.getValue();
    }

    @Keep
    public void setCredentialSmartLockListener(@Nullable CredentialSmartLockListener credentialSmartLockListener) {
        this.credentialSmartLockListener = credentialSmartLockListener;
    }

    public ISmartLock.OnConnectionCallbacks getConnectionCallback() {
        return connectionCallback;
    }

    public void handleCredential(String userName, String password, String fullName) {
        Threads.ifNotNull(credentialSmartLockListener, l -> l.handleCredential(userName, password, fullName));
    }

    public void hideDialog() {
        Log.debug(TAG, "hideDialog");
        isActive.set(false);
    }

    public boolean isConnected() {
        return isConnected.get();
    }

    @Keep
    public void setSaveSmartLockListener(@Nullable SaveSmartLockListener saveSmartLockListener) {
        this.saveSmartLockListener = saveSmartLockListener;
    }

    /**
     * Must be called from the owning activity's onActivityResult, because the intents started here
     * are launched from that activity. Codes other than the two handled here fall through and are
     * ignored.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.debug(TAG, "onActivityResult:", requestCode, ":", resultCode, ":", data);
        switch (requestCode) {

            case REQUEST_CODE_SAVE_PASSWORD: {
                if (resultCode == Activity.RESULT_OK) {
                    notifySavedCredential();
                } else {
                    notifyFailSavedCredential();
                }
                return;
            }

            case REQUEST_CODE_SMARTLOCK: {
                // A non-OK result or missing data counts as a dismissal. An OK result with an
                // empty id or password is dropped without calling the listener, and an
                // ApiException is only logged.
                if (resultCode == Activity.RESULT_OK && data != null) {
                    try {
                        SignInCredential credential = getSignInClient().getSignInCredentialFromIntent(data);
                        String userName = credential.getId();
                        String password = credential.getPassword();

                        if (StringUtils.isNotEmpty(userName) && StringUtils.isNotEmpty(password)) {
                            sendGaEvent("Login popup - Login");
                            handleCredential(userName, password, credential.getDisplayName());
                        }
                    } catch (ApiException e) {
                        Log.error(TAG, e);
                    }
                } else {
                    sendGaEvent("Login popup - None");
                    onCancelableCredentialDialog();
                }
                return;
            }
        }
    }

    public void onCancelableCredentialDialog() {
        Threads.ifNotNull(credentialSmartLockListener, CredentialSmartLockListener::onCancelableCredentialDialog);
    }

    /**
     * Listeners are registered with the activity, so Play services detaches them when that
     * activity stops.
     */
    public void onCreate() {
        getSignInClient().beginSignIn(signInRequest.getValue())
                .addOnSuccessListener(getActivity(), new SmartLockSuccessListener(this))
                .addOnFailureListener(getActivity(), new ContentSwapCallback(this, 4));
    }

    /**
     * Drops listeners and marks the controller disconnected, but leaves it in the map. A later
     * getInstance for the same activity returns this object, which then needs its listeners set
     * and onCreate called again before it can save.
     */
    public void onDestroy() {
        hideDialog();
        isConnected.set(false);
        saveSmartLockListener = null;
        connectionCallback = null;
        credentialSmartLockListener = null;
    }

    /**
     * Sends the same request as onCreate, but success goes through SignInResultListener to
     * handleSignInResult, which shows the credential chooser. The chosen credential comes back
     * under REQUEST_CODE_SMARTLOCK.
     */
    public void requestSignin() {
        getSignInClient().beginSignIn(signInRequest.getValue())
                .addOnSuccessListener(getActivity(), new SignInResultListener(this))
                .addOnFailureListener(getActivity(), new PaginationCallback(this, 2));
    }

    /**
     * Reports failure at once when SmartLockSupport is unavailable. Otherwise it installs the save
     * listener first, so each later outcome reaches onSaved or onFailed. It then saves immediately
     * if already connected, or sets a one-shot connection callback and calls onCreate.
     */
    public void saveAccountToSmartLock(@NonNull AuthInfo authInfo, @Nullable Runnable onSaved, @Nullable Runnable onFailed) {
        if (!SmartLockSupport.isAvailable()) {
            Threads.ifNotNull(onFailed, Runnable::run);
            return;
        }

        setSaveSmartLockListener(onSaved, onFailed);
        UserProfile user = authInfo.getUser();
        Uri profileUrl = null;
        if (user != null) {
            profileUrl = buildProfileUri(authInfo, user);
        }

        if (isConnected()) {
            saveLoginPassword(authInfo.getLogin(), authInfo.getPassword(), authInfo.getFullName(), profileUrl);
        } else {
            // Copied into an effectively final local because the anonymous class below cannot
            // capture profileUrl, which is reassigned above.
            Uri finalProfileUrl = profileUrl;
            // Replaces any callback set earlier. It clears itself after either outcome, so a later
            // connection does not repeat the save.
            setConnectionCallback(new OnConnectionCallbacks() {

                @Override
                public void onConnected() {
                    saveLoginPassword(authInfo.getLogin(), authInfo.getPassword(), authInfo.getFullName(), finalProfileUrl);
                    setConnectionCallback(null);
                }

                @Override
                public void onConnectionSuspended() {
                    setConnectionCallback(null);
                }
            });

            onCreate();
        }
    }

    /**
     * Side effect: overwrites the full name on authInfo with the first name, plus a space and the
     * last name when one is present, all trimmed. For example, first name A and last name B give
     * "A B", and an empty last name gives "A". Returns the parsed profile URL, or null when it is
     * empty.
     */
    private static Uri buildProfileUri(@NonNull AuthInfo authInfo, @NonNull UserProfile user) {
        StringBuilder builder = new StringBuilder();
        builder.append(user.getFirstName());
        if (StringUtils.isNotEmpty(user.getLastName())) {
            builder.append(MessageBuilder.startWith(" ").append(user.getLastName()).toString());
        }

        authInfo.setFullName(builder.toString().trim());
        if (StringUtils.isNotEmpty(user.getProfileUrl())) {
            return Uri.parse(user.getProfileUrl());
        }

        return null;
    }

    public void saveLoginPassword(String userName, String password, String fullName, Uri profileUrl) {
        saveCredentialIfConnected(new SignInPassword(userName, password));
    }

    /**
     * When both are null, the callback is cleared instead of installing a wrapper that does
     * nothing. Either runnable may be null on its own.
     */
    public void setConnectionCallback(@Nullable Runnable onConnected, @Nullable Runnable onConnectSuspended) {
        if (onConnected == null && onConnectSuspended == null) {
            setConnectionCallback(null);
        } else {
            setConnectionCallback(new OnConnectionCallbacks() {
                @Override
                public void onConnected() {
                    Threads.ifNotNull(onConnected, Runnable::run);
                }

                @Override
                public void onConnectionSuspended() {
                    Threads.ifNotNull(onConnectSuspended, Runnable::run);
                }
            });
        }
    }

    /**
     * A credential with an empty login is dropped without calling onSuccess or onDismiss.
     * Otherwise the AuthInfo passed on is tagged with the SMART_LOCK provider type.
     */
    public void setCredentialSmartLockListener(@Nullable Consumer<AuthInfo> onSuccess, @Nullable Runnable onDismiss) {
        setCredentialSmartLockListener(new CredentialSmartLockListener() {

            @Override
            public void handleCredential(String login, String password, String fullName) {
                if (StringUtils.isNotEmpty(login)) {
                    AuthInfo info = new AuthInfo(SocialSignInManager.SignInProviderType.SMART_LOCK);
                    info.setLogin(login);
                    info.setPassword(password);
                    info.setFullName(fullName);

                    Threads.ifNotNull(onSuccess, c -> c.accept(info));
                }
            }

            @Override
            public void onCancelableCredentialDialog() {
                Threads.ifNotNull(onDismiss, Runnable::run);
            }
        });
    }

    public void setSaveSmartLockListener(@Nullable Runnable onSaved, @Nullable Runnable onFailed) {
        setSaveSmartLockListener(new SaveSmartLockListener() {
            @Override
            public void onSavedCredential() {
                Threads.ifNotNull(onSaved, Runnable::run);
            }

            @Override
            public void onFailSavedCredential() {
                Threads.ifNotNull(onFailed, Runnable::run);
            }
        });
    }

    /**
     * Both notify methods read the save listener at call time, so a listener replaced between
     * starting a save and its result receives the outcome.
     */
    private void notifyFailSavedCredential() {
        sendGaEvent("Save popup - Never");
        Threads.ifNotNull(saveSmartLockListener, SaveSmartLockListener::onFailSavedCredential);
    }

    private void notifySavedCredential() {
        sendGaEvent("Save popup - Save");
        Threads.ifNotNull(saveSmartLockListener, SaveSmartLockListener::onSavedCredential);
    }

    private void sendGaEvent(String event) {
    }

    public void setConnectionCallback(OnConnectionCallbacks connectionCallback) {
        this.connectionCallback = connectionCallback;
    }

    /**
     * The static forward methods let listener objects outside this class reach the private
     * handlers.
     */
    public static void forwardSaveFailure(SmartLockController controller, Exception exception) {
        controller.handleSaveFailure(exception);
    }

    private void handleSaveFailure(Exception e) {
        Log.error(TAG, e);
        notifyFailSavedCredential();
    }

    public static void forwardSaveResult(SmartLockController controller, SavePasswordResult result) {
        controller.handleSaveResult(result);
    }

    /**
     * Launches the save confirmation UI, whose answer comes back under REQUEST_CODE_SAVE_PASSWORD.
     * A collected activity or a failed send reports failure right away.
     */
    private void handleSaveResult(SavePasswordResult result) {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            notifyFailSavedCredential();
            return;
        }
        try {
            PendingIntent pendingIntent = result.getPendingIntent();
            activity.startIntentSenderForResult(pendingIntent.getIntentSender(),
                    REQUEST_CODE_SAVE_PASSWORD,
                    null,
                    0, 0, 0, null);
        } catch (IntentSender.SendIntentException e) {
            Log.error(TAG, e);
            notifyFailSavedCredential();
        }
    }

    /**
     * Requires an earlier successful connection; otherwise it reports failure instead of queueing
     * the save. The result listeners are not bound to an activity, and a cancelled task calls
     * neither save listener method.
     */
    private void saveCredentialIfConnected(SignInPassword credentials) {
        if (isConnected()) {
            SavePasswordRequest.Builder builder = new SavePasswordRequest.Builder();
            builder.setSignInPassword(credentials);
            SavePasswordRequest request = builder.build();

            FragmentActivity activity = getActivity();
            // Throws NullPointerException if the activity has already been collected.
            Objects.requireNonNull(activity, "null reference");
            CredentialSavingClient client = Identity.getCredentialSavingClient(activity);
            Task<SavePasswordResult> task = client.savePassword(request);
            task.addOnSuccessListener(new TaskCallback(this, 2));
            task.addOnCanceledListener(() -> { });
            task.addOnFailureListener(new LambdaGroup(this, 2));
        } else {
            Log.warn(TAG, "save:FAILURE: not connected");
            notifyFailSavedCredential();
        }
    }

    public static void forwardConnectedResult(SmartLockController controller, BeginSignInResult result) {
        controller.handleConnectResult(result);
    }

    /**
     * Only the connection state is used here. The result's pending intent is not launched, so no
     * chooser appears, unlike handleSignInResult.
     */
    private void handleConnectResult(BeginSignInResult result) {
        isConnected.set(true);
        Threads.ifNotNull(getConnectionCallback(), OnConnectionCallbacks::onConnected);
    }

    public static void forwardConnectionFailure(SmartLockController controller, Exception exception) {
        controller.handleConnectFailure(exception);
    }

    private void handleConnectFailure(Exception e) {
        isConnected.set(false);
        Threads.ifNotNull(getConnectionCallback(), OnConnectionCallbacks::onConnectionSuspended);
    }

    public static void forwardSignInResult(SmartLockController controller, BeginSignInResult result) {
        controller.handleSignInResult(result);
    }

    /**
     * Shows the account chooser through the result's pending intent. A send failure is treated the
     * same as the user dismissing the dialog.
     */
    private void handleSignInResult(BeginSignInResult result) {
        FragmentActivity activity = getActivity();
        try {
            PendingIntent pendingIntent = result.getPendingIntent();
            activity.startIntentSenderForResult(pendingIntent.getIntentSender(),
                    REQUEST_CODE_SMARTLOCK,
                    null,
                    0, 0, 0);
        } catch (IntentSender.SendIntentException e) {
            Log.error(TAG, e);
            onCancelableCredentialDialog();
        }
    }

    public static void forwardSignInFailure(SmartLockController controller, Exception exception) {
        controller.handleSignInFailure(exception);
    }

    /**
     * A beginSignIn failure is reported to the credential listener as a dismissal, so callers
     * continue along their dismiss path.
     */
    private void handleSignInFailure(Exception e) {
        Log.error(TAG, e);

        onCancelableCredentialDialog();
    }
}
