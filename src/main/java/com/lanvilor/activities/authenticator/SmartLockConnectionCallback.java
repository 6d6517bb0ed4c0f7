/*
 * Deferred SmartLock save. When the controller connects, it saves the login, password, full name
 * and profile URI captured at construction, then detaches itself. On suspension it only detaches,
 * so nothing is saved.
 */
package com.lanvilor.activities.authenticator;

import android.net.Uri;

import com.lanvilor.controllers.ISmartLock;
import com.lanvilor.social.AuthInfo;

class SmartLockConnectionCallback implements ISmartLock.OnConnectionCallbacks {

	final AuthenticatorActivity activity;
	final AuthInfo info;
	final Uri uri;

	SmartLockConnectionCallback(AuthenticatorActivity activity, AuthInfo info, Uri uri) {
        this.activity = activity;
        this.info = info;
        this.uri = uri;
    }

    @Override
    public void onConnected() {
        AuthInfo authinfo = info;
        // The auth info is read at connect time, so changes made to it after construction are
        // saved.
        activity.smartLockController.saveLoginPassword(authinfo.getLogin(), authinfo.getPassword(), authinfo.getFullName(), uri);
        activity.smartLockController.setConnectionCallback(null);
    }

    @Override
    public void onConnectionSuspended() {
        activity.smartLockController.setConnectionCallback(null);
    }
}
