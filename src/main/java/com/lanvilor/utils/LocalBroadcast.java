/*
 * Sends app-local broadcasts through AppContext's default helper and logs each action.
 * sendBroadcastAction wraps an action string in an Intent and queues the send on the service queue
 * with no delay, instead of sending it inline.
 */
package com.lanvilor.utils;

import android.content.Intent;

import app.async.Threads;

import java.util.HashMap;

public class LocalBroadcast {

    private static final String TAG;

    static {
        int logFlag = Log.FLAG;
        TAG = ClassUtils.getClassName(LocalBroadcast.class);
        new HashMap<>(256);
    }

    public static void sendLocalBroadcast(Intent intent) {
        Log.info(TAG, "sendLocalBroadcast: ", intent.getAction());
        AppContext.getDefaultHelper().sendBroadcast(intent);
    }

    @Deprecated
    public static void sendBroadcastAction(final String action) {
        final Intent intent = new Intent(action);
        Threads.scheduleOnServiceQueue(() -> sendLocalBroadcast(intent), 0L);
    }
}
