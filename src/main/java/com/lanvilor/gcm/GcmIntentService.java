/*
 * Turns incoming push messages into CloudNotification objects and status-bar notifications, and
 * shows a notification when messages are lost or a send fails. onMessageReceived copies the title,
 * id, category and body into a NotificationEvent and asks SyncService to fetch the notification by
 * source id. It then builds a notification that opens the app's launch activity.
 * notificationManager and notificationHelper are not set here: GcmIntentService_ fills them in
 * onCreate, and both onMessageReceived and showNotification use them.
 */
package com.lanvilor.gcm;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;

import com.lanvilor.app.R;
import com.lanvilor.client.CloudNotification;
import com.lanvilor.sdk.wrapper.utils.PackageUtils;
import com.lanvilor.syncadapter.SyncService;
import com.lanvilor.utils.Log;
import com.lanvilor.utils.UserUtils;
import com.google.android.gms.gcm.GcmListenerService;

import app.dispatch.NotificationHelper;

import notifications.ChannelManager;
import notifications.NotificationFilter;

import notifications.NotificationEvent;

import java.util.Objects;

public class GcmIntentService extends GcmListenerService {
    NotificationManager notificationManager;
    ChannelManager notificationHelper;

    @Override
    public void onMessageReceived(final String senderId, final Bundle data) {
        Log.debug("GcmIntentService", "onMessageReceived: " + data.toString());
        final NotificationEvent event = new NotificationEvent();
        event.setTitle(PackageUtils.getString(R.string.app_name));
        event.setNotificationId(data.getString("notificationId"));
        event.setCategory(data.getString("category"));
        event.setBody(data.getString("body"));
        final CloudNotification cloudNotification = CloudNotification.fromEvent(event);
        // When this package check is true, only the filter decides whether the notification is
        // fetched, and no local notification is posted.
        if (PackageUtils.is4sharedReader()) {
            if (NotificationFilter.shouldNotify(cloudNotification)) {
                SyncService.getNotification(cloudNotification.getSourceId());
            }
            return;
        }
        SyncService.getNotification(cloudNotification.getSourceId());
        // Throws a NullPointerException if GcmIntentService_.onCreate has not set the helper.
        Objects.requireNonNull(notificationHelper);
        final String title = cloudNotification.getTitle2();
        final String body = cloudNotification.getBody();
        final CloudNotification.NotificationType type = cloudNotification.getType();
        final int imageType = type.getImageType();
        if (type != CloudNotification.NotificationType.TYPE_MESSAGE_RECEIVED) {
            CloudNotification.NotificationType commentType = CloudNotification.NotificationType.TYPE_COMMENT;
        }
        final Context appContext = PackageUtils.getAppContext();
        final Intent intent = appContext.getPackageManager().getLaunchIntentForPackage(appContext.getPackageName());
        // NEW_TASK is required to start an activity from a service context. CLEAR_TASK replaces
        // any existing task, so the launch activity starts fresh with these extras.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.putExtra("KEY_PUSH_NOTIFICATION", true);
            intent.putExtra("drawer_position", PackageUtils.is4sharedReader() ? 1 : 4);
            intent.putExtra("refresh", 1);
        final PendingIntent contentIntent = PendingIntent.getActivity(appContext, 0, intent, PendingIntent.FLAG_ONE_SHOT);
        final NotificationCompat.Builder mBuilder = NotificationHelper.getInstance().createNotificationBuilder();
        mBuilder.setSmallIcon(imageType);
        mBuilder.setContentTitle(title);
        mBuilder.setContentText(body);
        mBuilder.setPriority(0);
        mBuilder.setAutoCancel(true);
        // Sets the light colour as an ARGB int, on for 1000 ms and off for 500 ms.
        mBuilder.setLights(-16776961, 1000, 500);
        mBuilder.setContentIntent(contentIntent);
        // Posts with the source id as tag and 0 as id, so a later message for the same source id
        // replaces this notification instead of adding another.
        notificationManager.notify(cloudNotification.getSourceId(), 0, mBuilder.build());
    }

    /**
     * Shows a notification with a fixed title and the message as expandable big text. When no user
     * is logged in it only logs a warning.
     */
    private void showNotification(final String message) {
        if (!UserUtils.isLoggedIn()) {
            Log.warn("GcmIntentService", "Account should be created to handle GCM push notifications.");
            return;
        }
        final PendingIntent contentIntent = PendingIntent.getActivity(
                this, 0,
                getPackageManager().getLaunchIntentForPackage(getPackageName()),
                PendingIntent.FLAG_ONE_SHOT);

        final NotificationCompat.Builder mBuilder = NotificationHelper.getInstance().createDefaultBuilder();
        mBuilder.setSmallIcon(R.drawable.ic_launcher);
        mBuilder.setContentTitle("GCM Notification");
        final NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        bigTextStyle.bigText(message);
        mBuilder.setStyle(bigTextStyle);
        mBuilder.setContentText(message);
        mBuilder.setContentIntent(contentIntent);
        // Uses one fixed id with no tag, so each new status message replaces the previous one.
        notificationManager.notify(1048577, mBuilder.build());
    }

    /**
     * Shows the server-side deletion of pending messages as a notification instead of only logging
     * it.
     */
    @Override
    public void onDeletedMessages() {
        Log.debug("GcmIntentService", "onDeletedMessages");
        showNotification("Deleted messages on server");
    }

    @Override
    public void onMessageSent(final String msgId) {
        Log.debug("GcmIntentService", "onMessageSent: " + msgId);
    }

    @Override
    public void onSendError(final String msgId, final String error) {
        Log.debug("GcmIntentService", "onSendError:" + error);
        showNotification("Send error: " + error);
    }
}
