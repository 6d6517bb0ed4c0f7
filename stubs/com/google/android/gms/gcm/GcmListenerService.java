package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

/**
 * Stand-in for the GCM listener service of Google Play services (legacy GCM is not served).
 * Written from its callers: a service whose message callbacks subclasses override. A push
 * arrives as the push service delivers it: the service is started with the action
 * com.google.android.c2dm.intent.RECEIVE and the message's keys as extras ("from" the sender),
 * and onMessageReceived runs off the main thread.
 */
public abstract class GcmListenerService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && "com.google.android.c2dm.intent.RECEIVE".equals(intent.getAction())) {
            Bundle data = intent.getExtras() != null ? new Bundle(intent.getExtras()) : new Bundle();
            String from = data.getString("from");
            data.remove("from");
            new Thread(() -> {
                try {
                    onMessageReceived(from, data);
                } finally {
                    stopSelf(startId);
                }
            }, "GcmListenerService").start();
        }
        return START_NOT_STICKY;
    }

    public void onMessageReceived(String from, Bundle data) {
    }

    public void onDeletedMessages() {
    }

    public void onMessageSent(String msgId) {
    }

    public void onSendError(String msgId, String error) {
    }
}
