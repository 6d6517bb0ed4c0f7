/*
 * Adapts one held target to two callback interfaces. A Play services task success hands its
 * BeginSignInResult to a SmartLockController. A batch change passes the changed set to
 * NotificationController.completeAcceptNotification, with the target treated as a Runnable.
 */
package com.lanvilor.controllers;

import com.google.android.gms.tasks.OnSuccessListener;

import com.lanvilor.platform.BatchOperation;
import com.google.android.gms.auth.api.identity.BeginSignInResult;

import java.util.HashSet;

public final class SignInResultListener implements BatchOperation.BatchCallback, OnSuccessListener {

    public final Object target;

    public SignInResultListener(final Object target) {
        this.target = target;
    }

    @Override
    public void onSuccess(Object arg) {
        SmartLockController.forwardSignInResult((SmartLockController) target, (BeginSignInResult) arg);
    }

    @Override
    public void onChanged(HashSet arg) {
        NotificationController.completeAcceptNotification((Runnable) target, arg);
    }
}
