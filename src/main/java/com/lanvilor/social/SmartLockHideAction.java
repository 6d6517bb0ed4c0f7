/*
 * Stateless shared action that closes the Smart Lock dialog: given the SmartLockController, it
 * first clears the controller's connection callback, then hides its dialog.
 */
package com.lanvilor.social;

import com.lanvilor.controllers.SmartLockController;

import app.tasks2.Consumer;

public final class SmartLockHideAction implements Consumer {

    public static final SmartLockHideAction INSTANCE = new SmartLockHideAction();

    private SmartLockHideAction() {
    }

    @Override
    public final void accept(Object obj) {
        SmartLockController smartLockController = (SmartLockController) obj;
        smartLockController.setConnectionCallback(null);
        smartLockController.hideDialog();
    }
}
