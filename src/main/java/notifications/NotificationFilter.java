package notifications;

import com.lanvilor.client.CloudNotification;

/**
 * Decides which notifications the app shows: those that announce a file or folder shared with the
 * user.
 */
public final class NotificationFilter {

    private NotificationFilter() {
    }

    public static boolean accept(CloudNotification notification) {
        if (notification == null) {
            return false;
        }
        CloudNotification.NotificationType type = notification.getType();
        return type == CloudNotification.NotificationType.TYPE_FILE_SHARED
                || type == CloudNotification.NotificationType.TYPE_FOLDER_SHARED;
    }

    public static boolean shouldNotify(CloudNotification notification) {
        return accept(notification);
    }
}
