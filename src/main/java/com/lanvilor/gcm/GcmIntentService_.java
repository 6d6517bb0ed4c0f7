/*
 * Fills the two fields GcmIntentService needs before super.onCreate runs, so they are set before
 * any message reaches onMessageReceived.
 */
package com.lanvilor.gcm;

import android.app.NotificationManager;
import android.content.Context;

import notifications.ChannelManager;

public final class GcmIntentService_ extends GcmIntentService {

    @Override
    public void onCreate() {
        notificationManager = ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE));
        notificationHelper = ChannelManager.create(this);
        super.onCreate();
    }
}
