/*
 * Posts one notification under a fixed id through UploadTracker when run, keeping the notification
 * as an Object and casting it back at that point.
 */
package app.notify;

import tracking.UploadTracker;

import android.app.Notification;

public final class NotificationPoster implements Runnable {
    public final int notificationId;
    public final Object notification;

    public NotificationPoster(int notificationId, Notification notification) {
        this.notificationId = notificationId;
        this.notification = notification;
    }

    @Override
    public final void run() {
        int notificationId = this.notificationId;
        Notification notification = (Notification) this.notification;
        UploadTracker.postNotification(notificationId, notification);
    }
}
