/*
 * When run, posts one prepared notification under a fixed id through the controller's notification
 * manager. postNotification hands this task to the UI-thread throttle, and a later task with the
 * same id replaces the notification already shown under it.
 */
package com.lanvilor.sdk.wrapper.download;

import android.app.Notification;

public final class ShowNotificationTask implements Runnable {

    public final DownloadNotificationsController controller;
    public final Notification notification;
    public final int notificationId;

    public ShowNotificationTask(DownloadNotificationsController controller,
                         int notificationId, Notification notification) {
        this.controller = controller;
        this.notificationId = notificationId;
        this.notification = notification;
    }

    public void run() {
        this.controller.notificationManager.notify(this.notificationId,
                this.notification);
    }
}
