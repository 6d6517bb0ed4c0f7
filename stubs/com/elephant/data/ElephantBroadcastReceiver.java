package com.elephant.data;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for the Elephant data SDK's package-change receiver (the SDK is not served). It
 * receives the package added/removed broadcasts it is registered for and does nothing with them.
 */
public class ElephantBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
