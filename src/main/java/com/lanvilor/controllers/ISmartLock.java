/*
 * Holds callback interfaces for credential handling: connection state, the outcome of saving a
 * credential, and a retrieved credential or a cancelled dialog.
 */
package com.lanvilor.controllers;

public interface ISmartLock {

    public interface OnConnectionCallbacks {
        void onConnected();
        void onConnectionSuspended();
    }

    public interface SaveSmartLockListener {
        void onSavedCredential();
        void onFailSavedCredential();
    }

    public interface CredentialSmartLockListener {
        void handleCredential(final String email, final String accountType, final String password);
        void onCancelableCredentialDialog();
    }

}
