/*
 * Passes a broadcast to the owner's callback only while the weakly held owner is still alive. When
 * the callback carries a list of awaited actions, it waits until the last of them has been
 * received.
 */
package app.async;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.tasks2.Result;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

class ReceiverWrapper extends BroadcastReceiver {
    final WeakReference ownerRef;
    final Result callback;
    final boolean logErrors;

    ReceiverWrapper(WeakReference ownerRef, Result callback, boolean logErrors) {
        this.ownerRef = ownerRef;
        this.callback = callback;
        this.logErrors = logErrors;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Object owner = this.ownerRef.get();
        Result callback = this.callback;
        if (owner != null) {
            ArrayList messages = callback.messages;
            if (messages != null) {
                // Each received action is struck off the list, and a repeat of an action already
                // removed changes nothing.
                messages.remove(intent.getAction());
                if (!messages.isEmpty()) {
                    return;
                }
            }

            callback.accept(owner);
        }

    }
}
