package com.lanvilor.social;

import androidx.fragment.app.FragmentActivity;

import app.tasks2.Consumer;

import com.lanvilor.activities.BaseActivity;
import com.lanvilor.controllers.AuthenticatorController;

/**
 * Given an activity, calls the Smart Lock or the non-Smart Lock connected handler on
 * callbacks.this$0, depending on the current auth type.
 */
public final class SmartLockAuthListener implements Consumer {
    public final SmartLockManager.SignInFlowCallbacks callbacks;

    public SmartLockAuthListener(SmartLockManager.SignInFlowCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    @Override
    public final void accept(Object t) {
        // The argument must be a FragmentActivity, or this cast throws ClassCastException.
        FragmentActivity activity = (FragmentActivity) t;
        // Only react when the activity is still the one currently shown
        if (BaseActivity.getTopActivity() == activity) {
            if (AuthenticatorController.getInstance().getCurrentAuthType()
                    == SocialSignInManager.SignInProviderType.SMART_LOCK) {
                SmartLockManager.onConnectedWithSmartLock(this.callbacks.this$0);
            } else {
                SmartLockManager.onConnectedWithoutSmartLock(this.callbacks.this$0);
            }
        }
    }
}
