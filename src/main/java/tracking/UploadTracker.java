package tracking;

import android.app.Notification;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import analytics.AnalyticsKeys;

import app.dispatch.NotificationHelper;

import com.lanvilor.app.R;
import com.lanvilor.sdk.upload.UploadInfo;
import com.lanvilor.utils.AppContext;

/**
 * Follows uploads: a notification per upload shows its progress while it is queued or running
 * and goes away when it ends; started uploads are counted in analytics.
 */
public final class UploadTracker {

    /**
     * Upload notifications use ids from here on, one per local upload id.
     */
    private static final int NOTIFICATION_ID_BASE = 0x200000;

    private UploadTracker() {
    }

    public static void postNotification(int notificationId, Notification notification) {
        NotificationManagerCompat.from(AppContext.getApplication()).notify(notificationId, notification);
    }

    public static void onQueued(UploadInfo uploadInfo) {
        update(uploadInfo);
    }

    public static void update(UploadInfo uploadInfo) {
        int notificationId = NOTIFICATION_ID_BASE + (int) uploadInfo.getLocalId();
        UploadInfo.UploadStatus status = uploadInfo.getStatus();
        if (status == null || !UploadInfo.UploadStatus.ACTIVE_STATUS.contains(status)) {
            NotificationManagerCompat.from(AppContext.getApplication()).cancel(notificationId);
            return;
        }
        long size = uploadInfo.getSize();
        int percent = size > 0 ? (int) Math.min(100L, uploadInfo.getProgress() * 100L / size) : 0;
        NotificationCompat.Builder builder = NotificationHelper.getInstance().createBuilder();
        builder.setSmallIcon(R.drawable.ic_stat_notification_icon);
        builder.setContentTitle(uploadInfo.getName());
        builder.setOngoing(true);
        builder.setOnlyAlertOnce(true);
        builder.setProgress(100, percent, status == UploadInfo.UploadStatus.IN_QUEUE);
        postNotification(notificationId, builder.build());
    }

    public static void track(UploadInfo uploadInfo) {
        AnalyticsKeys.trackUpload(uploadInfo);
    }
}
