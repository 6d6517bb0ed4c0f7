/*
 * Packages one of three deferred actions as a Task. The constructor fixes a kind code, a target
 * and an argument, and run() switches on that code to cast both objects and pass them to the
 * matching static method. Kind 0 completes a successful authentication, 1 removes a book-scan task
 * for a file, and any other value attaches sign-in callbacks for a provider. safeExecute hands the
 * object to SafeTaskRunner, and handleError rethrows any failure wrapped in a RuntimeException.
 */
package com.lanvilor.controllers;

import com.lanvilor.services.BooksScanningService;
import com.lanvilor.social.AuthInfo;
import com.lanvilor.social.SocialSignInManager;

import java.io.File;

import app.tasks2.Task;

public final class CallbackDispatcher implements Task {

    public final int kind;

    public final Object target;

    public final Object argument;

    public CallbackDispatcher(final Object target, final Object argument, final int value) {
        this.kind = value;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public void handleError(Throwable arg) {
        final RuntimeException exception;
        switch(kind) {
        case 0: 
            exception = new RuntimeException(arg);
            break;
        case 1: 
            exception = new RuntimeException(arg);
            break;
        default: 
            exception = new RuntimeException(arg);
            break;
        }
        throw exception;
    }

    @Override
    public void onBeforeStart() {
    }

    @Override
    public void onComplete() {
    }

    @Override
    public void onFinished() {
    }

    @Override
    public final void run() {
        // The casts must match the kind given to the constructor. A mismatched target or argument
        // fails here with ClassCastException, not when the object is built.
        switch(kind) {
        case 0: 
            AuthenticatorController.completeAuthSucceed((AuthInfo) target, (Runnable) argument);
            return;
        case 1: 
            BooksScanningService.removeScanTask((BooksScanningService) target, (File) argument);
            return;
        default: 
            SocialSignInManager.attachCallbacks((SocialSignInManager) target, (SocialSignInManager.SignInProvider) argument);
            return;
        }
    }

    @Override
    public void safeExecute() {
        switch(kind) {
        case 0: 
            android.support.v4.media.SafeTaskRunner.execute(this);
            break;
        case 1: 
            android.support.v4.media.SafeTaskRunner.execute(this);
            break;
        default: 
            android.support.v4.media.SafeTaskRunner.execute(this);
            break;
        }
    }
}
