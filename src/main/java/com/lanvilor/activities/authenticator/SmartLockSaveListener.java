/*
 * Whether the save fails or succeeds, the activity's controller reference is cleared, so the next
 * save has to obtain a controller again through getInstance.
 */
package com.lanvilor.activities.authenticator;

import com.lanvilor.controllers.ISmartLock;

class SmartLockSaveListener implements ISmartLock.SaveSmartLockListener {

    final AuthenticatorActivity activity;

    SmartLockSaveListener(AuthenticatorActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFailSavedCredential() {
        activity.smartLockController = null;
    }

    @Override
    public void onSavedCredential() {
        activity.smartLockController = null;
    }
}
