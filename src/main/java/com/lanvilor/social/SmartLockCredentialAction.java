/*
 * Carries a credential chosen in the Smart Lock dialog to the sign-in step. The provider, login,
 * password and full name are captured at creation. accept, called with the provider's live
 * FragmentActivity, passes them to SmartLockSignInProvider.signInWithCredential on that activity
 * through Threads.runOnActivity. A null provider makes accept throw.
 */
package com.lanvilor.social;

import androidx.fragment.app.FragmentActivity;

import app.async.Threads;

import java.util.Objects;

import app.tasks2.Consumer;

public final class SmartLockCredentialAction implements Consumer {

    public final SmartLockSignInProvider listener;

    public final String login;

    public final String password;

    public final String fullName;

    public SmartLockCredentialAction(SmartLockSignInProvider smartLockSignInProvider, String login, String password, String fullName) {
        this.listener = smartLockSignInProvider;
        this.login = login;
        this.password = password;
        this.fullName = fullName;
    }

    @Override
    public final void accept(Object obj) {
        SmartLockSignInProvider smartLockSignInProvider = this.listener;
        String lg = this.login;
        String ps = this.password;
        String ful = this.fullName;
        FragmentActivity fragmentActivity = (FragmentActivity) obj;
        Objects.requireNonNull(smartLockSignInProvider);
        Threads.runOnActivity(fragmentActivity, activity ->
                SmartLockSignInProvider.signInWithCredential(smartLockSignInProvider, lg, ps, ful, activity));
    }
}
