/*
 * Broadcast receiver that, for any intent it receives, schedules AdsTrackerInitTask through
 * Threads.postDelayed with a delay of 3000 instead of running it inline.
 */
package com.lanvilor.ads;

import app.async.Threads;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class OnBootReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Threads.postDelayed(AdsTrackerInitTask.INSTANCE, 3000L);
    }
}
