/*
 * A bound service that returns the binder of an AccountAuthenticator created in onCreate; Android
 * calls onCreate before onBind, so the authenticator exists when it is needed.
 */
package com.lanvilor.authenticator;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.lanvilor.sdk.wrapper.utils.AccountAuthenticator;

public class AuthenticationService extends Service {
    private AccountAuthenticator authenticator;

    @Override
    public IBinder onBind(Intent intent) {
        return authenticator.getIBinder();
    }

    @Override
    public void onCreate() {
        authenticator = new AccountAuthenticator(this);
    }

    @Override
    public void onDestroy() {
    }

}
