/*
 * Saves email-login credentials through SmartLock for the activity passed to accept. Non-email
 * sign-ins and offline devices go straight to the listener's failure callback. Otherwise it gets a
 * controller, registers the listener and derives the full name and profile URI from the user
 * profile. It then saves at once if the controller is connected, or hands the save to
 * SmartLockConnectionCallback and starts the connection.
 */
package com.lanvilor.activities.authenticator;

import android.net.Uri;
import android.text.TextUtils;

import com.lanvilor.controllers.ISmartLock;
import com.lanvilor.controllers.SmartLockController;
import com.lanvilor.social.AuthInfo;
import com.lanvilor.social.SocialSignInManager;
import com.lanvilor.sdk.models.UserProfile;
import com.lanvilor.utils.ConnectivityMonitor;
import app.tasks2.TargetCallback;
import text.MessageBuilder;

public final class SmartLockSaveCallback implements TargetCallback {

    public final AuthenticatorActivity activity;
    public final AuthInfo authInfo;
    public final ISmartLock.SaveSmartLockListener listener;

    public SmartLockSaveCallback(AuthenticatorActivity activity, AuthInfo authInfo,
                                 ISmartLock.SaveSmartLockListener listener) {
        this.activity = activity;
        this.authInfo = authInfo;
        this.listener = listener;
    }

    @Override
    public final void accept(Object obj) {
        final AuthenticatorActivity authactivity = activity;
        final AuthInfo authInfo = this.authInfo;
        final ISmartLock.SaveSmartLockListener listener = this.listener;
        int i = AuthenticatorActivity.defaultFlag;
        if (authInfo.getTokenType() == SocialSignInManager.SignInProviderType.EMAIL) {
            if (!ConnectivityMonitor.isConnected()) {
                listener.onFailSavedCredential();
            } else {
                // The controller is obtained for the activity passed to accept but stored on the
                // activity held in the field, which the connection callback and listener use.
                authactivity.smartLockController = SmartLockController
                        .getInstance(((AuthenticatorActivity) obj));
                authactivity.smartLockController.setSaveSmartLockListener(listener);

                UserProfile user = authInfo.getUser();
                String s;
                Uri uri = null;
                if (user != null) {
                    // The full name is the first name, plus a space and the last name when the
                    // last name is non-empty, trimmed. For example, "A" with an empty last name
                    // gives "A", and " A" with "B" gives "A B".
                    s = (new StringBuilder()).append(user.getFirstName()).append(
                            !TextUtils.isEmpty(user.getLastName()) ? MessageBuilder.of(" ").append(user.getLastName()).toString() : "").toString().trim();
                    // Stored on the shared auth info, which is the same object the deferred
                    // callback reads the name from later.
                    authInfo.setFullName(s);
                    // A missing user or an empty profile URL leaves uri null, and a missing user
                    // also leaves the stored full name unchanged.
                    if (!TextUtils.isEmpty(user.getProfileUrl())) {
                        uri = Uri.parse(user.getProfileUrl());
                    }
                }

                if (authactivity.smartLockController.isConnected()) {
                    authactivity.smartLockController.saveLoginPassword(authInfo.getLogin(), authInfo.getPassword(),
                            authInfo.getFullName(), uri);
                } else {
                    authactivity.smartLockController.setConnectionCallback(new SmartLockConnectionCallback(
                            authactivity, authInfo, uri));
                    // The callback is set before onCreate starts the connection, so the save
                    // happens once it connects.
                    authactivity.smartLockController.onCreate();
                }
            }
        } else {
            listener.onFailSavedCredential();
        }
    }
}
