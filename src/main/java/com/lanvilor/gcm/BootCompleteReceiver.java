/*
 * Starts SubscribeService on any broadcast this receiver gets, whatever its action, so the weekly
 * token-refresh alarm is set up again.
 */
package com.lanvilor.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BootCompleteReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Intent startIntent = new Intent(context, SubscribeService.class);
        context.startService(startIntent);
    }
}
