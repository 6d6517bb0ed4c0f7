/*
 * Handles a connection-state broadcast by reading the intent's integer connection-type extra,
 * which falls back to -3 when absent.
 */
package com.lanvilor.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ForsharedConnectionStateReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, final Intent intent) {
        intent.getIntExtra("connection_4shared_type", -3);
    }
}
