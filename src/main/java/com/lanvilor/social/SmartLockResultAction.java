/*
 * Holds one activity result so it can be delivered to whichever SmartLockController is present.
 * accept casts its argument to SmartLockController and passes the stored request code, result code
 * and Intent to onActivityResult unchanged.
 */
package com.lanvilor.social;

import android.content.Intent;

import com.lanvilor.controllers.SmartLockController;

import app.tasks2.Consumer;

public final class SmartLockResultAction implements Consumer {

    public final int requestCode;

    public final int resultCode;

    public final Intent data;

    public SmartLockResultAction(int requestCode, int resultCode, Intent data) {
        this.requestCode = requestCode;
        this.resultCode = resultCode;
        this.data = data;
    }

    @Override
    public final void accept(Object obj) {
        int request = this.requestCode;
        int result = this.resultCode;
        Intent intent = this.data;
        ((SmartLockController) obj).onActivityResult(request, result, intent);
    }
}
