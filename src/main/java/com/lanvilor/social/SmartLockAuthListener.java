package com.lanvilor.social;

import androidx.fragment.app.FragmentActivity;

import app.tasks2.Consumer;

import com.lanvilor.activities.BaseActivity;
import com.lanvilor.controllers.AuthenticatorController;

/**
 * Given an activity, asks the provider for a Smart Lock sign-in when Smart Lock is the current auth
 * type, and hides its Smart Lock dialog otherwise.
 */
public final class SmartLockAuthListener implements Consumer {
    public final SmartLockSignInProvider provider;

    public SmartLockAuthListener(SmartLockSignInProvider provider) {
        this.provider = provider;
    }

    @Override
    public final void accept(Object t) {
        // The argument must be a FragmentActivity, or this cast throws ClassCastException.
        FragmentActivity activity = (FragmentActivity) t;
        // Only react when the activity is still the one currently shown
        if (BaseActivity.getTopActivity() == activity) {
            if (AuthenticatorController.getInstance().getCurrentAuthType()
                    == SocialSignInManager.SignInProviderType.SMART_LOCK) {
                SmartLockSignInProvider.requestSmartLockSignIn(this.provider);
            } else {
                SmartLockSignInProvider.hideSmartLockDialog(this.provider);
            }
        }
    }
}
