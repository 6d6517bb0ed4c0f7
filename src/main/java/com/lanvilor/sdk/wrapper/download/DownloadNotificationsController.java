/*
 * Chooses and posts the status-bar notification for downloads from three counts: total, in
 * progress and stopped. Each count comes from the download service and is adjusted by the state of
 * each pending id in the download manager queue. showDownloadNotification compares those counts
 * and either builds a progress notification itself or hands off to the completed or error
 * builders. Every builder comes from the shared NotificationHelper. Each notification gets a
 * content intent that opens CloudActivity_ with a download URI describing the task. Posting goes
 * through a throttled UI-thread task that uses the downloader's error count as the notification
 * id, so init must have run before any of this is used.
 */
package com.lanvilor.sdk.wrapper.download;

import app.dispatch.NotificationHelper;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.lanvilor.CloudActivity_;
import com.lanvilor.R;
import com.lanvilor.sdk.download.DownloadServiceManager;
import com.lanvilor.sdk.download.core.DownloadController;
import com.lanvilor.sdk.wrapper.utils.PackageUtils;
import com.lanvilor.utils.ConvertUtils;
import com.lanvilor.utils.Log;

import java.util.Date;

import app.download.DownloadTask;
import app.download.manager.DownloadManagerWrapper;
import app.download2.TaskError;

import network.ConnectivityChecker;

public class DownloadNotificationsController {

    /**
     * Log tag used when an error class cannot be resolved in showErrorNotification.
     */
    private static final String TAG = "DownloadNotificationsController";

    /**
     * The ordinal of each constant is sent as the notification_type query parameter, so reordering
     * or inserting constants changes the numbers the opened activity receives.
     */
    public enum NotificationType {
        OPEN_APP, OPEN_PREVIEW, OPEN_FOLDER, OPEN_ROOT_FOLDER,
        OPEN_DOWNLOADING, OPEN_FEED, OPEN_OTHER_APP
    }

    /**
     * Package-private so the subclass can assign it in getInstance and ShowNotificationTask can
     * call notify on it.
     */
    NotificationManager notificationManager;
    private DownloadManagerWrapper idQueue;
    /**
     * When this service manager reports not connected, every count returns 0 and postNotification
     * posts nothing.
     */
    private DownloadServiceManager downloader;

    /**
     * Does nothing when the total count is 0. When no download counts as completed, it shows the
     * completed notification if none are stopped, otherwise the error one. With a single download,
     * the task's state picks the notification. With several, a progress notification is posted
     * only when some downloads are not in progress.
     */
    public static void showDownloadNotification(
            DownloadNotificationsController instance, DownloadTask task) {

        int numDownloads = instance.countDownloads();
        if (numDownloads > 0) {
            int inProgress = instance.countInProgress();
            int inError = instance.countStopped();
            // Example: 5 downloads with 2 in progress and 1 stopped gives 5 - (1 + 2) = 2
            // completed.
            int completed = numDownloads - (inError + inProgress);
            if (completed == 0) {
                if (inError == 0) {
                    instance.showCompletedNotification(task);
                } else {
                    instance.showErrorNotification(task);
                }
            } else {
                // A single download is shown by its own state, so only the default branch builds a
                // progress notification here.
                if (numDownloads == 1) {
                    switch (task.getState()) {
                        case STOPPED:
                            instance.showErrorNotification(task);
                            break;
                        case COMPLETED:
                            instance.showCompletedNotification(task);
                            break;
                        default:
                            // Example: 25 of 100 bytes gives 25. The indeterminate flag of setProgress is true
                            // only when the percentage is 0.
                            int percent = ConvertUtils.percent(
                                    task.getLoadedSize(), task.getSize());
                            NotificationCompat.Builder builder = createNotificationBuilder();
                            builder.setContentTitle(task.getName());
                            builder.setSmallIcon(
                                    android.R.drawable.stat_sys_download);

                            builder.setAutoCancel(false);
                            builder.setOngoing(true);
                            builder.setShowWhen(false);
                            builder.setProgress(100, percent, percent == 0);


                            // Reached only for states other than STOPPED and COMPLETED. IN_QUEUE
                            // shows in_queue when connected and download_in_progress offline.
                            // WAIT_FOR_CONNECT shows in_queue when connected and wait_for_connect
                            // offline.
                            switch (task.getState()) {

                                case IN_QUEUE:
                                    builder.setContentText(PackageUtils
                                            .getString(ConnectivityChecker
                                                    .isConnected() ? R.string.in_queue
                                                    : R.string.download_in_progress));
                                    break;
                                case WAIT_FOR_CONNECT:
                                    builder.setContentText(PackageUtils
                                            .getString(ConnectivityChecker
                                                    .isConnected() ? R.string.in_queue
                                                    : R.string.wait_for_connect));
                                    break;
                                default:
                                    builder.setContentText(PackageUtils
                                            .getString(R.string.download_in_progress));
                                    break;
                            }
                            builder.setContentIntent(instance.createContentIntent(
                                    task,
                                    NotificationType.OPEN_DOWNLOADING));
                            instance.postNotification(builder.build());
                            break;
                    }
                } else {
                    // The counts are queried again here rather than reusing numDownloads and
                    // inProgress, so they reflect the service at this moment.
                    int qnt = instance.countDownloads();
                    int size = instance.countInProgress();
                    // Example: 4 downloads with 1 in progress gives 3 not in progress. When every
                    // download is in progress, the difference is 0 and nothing is posted.
                    int inQueue = qnt - size;
                    if (inQueue != 0) {
                        int active = size;
                        int max = qnt;

                        NotificationCompat.Builder builder = createNotificationBuilder();
                        builder.setSmallIcon(android.R.drawable.stat_sys_download);

                        builder.setAutoCancel(false);
                        builder.setOngoing(true);
                        builder.setShowWhen(false);
                        // Example: with 4 downloads and 1 active, setProgress gets 4 and 1. The
                        // indeterminate flag is true only when none is active.
                        builder.setProgress(max, active, active == 0);
                        // With exactly one download not in progress, the title is the task's name.
                        // Otherwise it is the FILES plural for that number, e.g. quantity 3.
                        if (inQueue == 1) {
                            builder.setContentTitle(task.getName());
                            builder.setContentText(PackageUtils
                                    .getString(R.string.download_in_progress));
                        } else {
                            builder.setContentTitle(PackageUtils
                                    .getQuantityString(R.plurals.FILES, inQueue,
                                            inQueue));
                            builder.setContentText(PackageUtils
                                    .getString(R.string.download_files_in_progress));
                        }
                        // The current task's state can override the text chosen above. IN_QUEUE
                        // changes it only when connected, and WAIT_FOR_CONNECT always replaces it.
                        switch (task.getState()) {
                            case IN_QUEUE:
                                if (ConnectivityChecker.isConnected()) {
                                    builder.setContentText(PackageUtils
                                            .getString(R.string.in_queue));
                                }
                                break;
                            case WAIT_FOR_CONNECT:
                                if (ConnectivityChecker.isConnected()) {
                                    builder.setContentText(PackageUtils
                                            .getString(R.string.in_queue));
                                } else {
                                    builder.setContentText(PackageUtils
                                            .getString(R.string.wait_for_connect));
                                }
                                break;
                            default:
                                break;
                        }
                        builder.setContentIntent(instance.createContentIntent(
                                task,
                                NotificationType.OPEN_DOWNLOADING));
                        instance.postNotification(builder.build());
                    }
                }
            }
        }
    }

    /**
     * Starts from the service's download count and subtracts one for each pending id the
     * downloader reports as paused. Example: 5 downloads with 2 paused pending ids gives 3.
     * Returns 0 when the service is not connected.
     */
    private int countDownloads() {
        if (this.downloader.isConnected()) {
            int downloadCount = this.downloader.getDownloadCount();
            int numPending = this.idQueue.getPendingCount();
            if (numPending > 0) {
                // The pending ids are only walked when the queue reports a positive pending count.
                for (Long id : this.idQueue.getPendingDownloadIds()) {
                    if (((DownloadController) this.downloader.requireDownloader())
                            .isPaused(id)) {
                        downloadCount--;
                    }
                }
            }
            return downloadCount;
        }
        return 0;
    }

    /**
     * Starts from the downloader's getCompletedCount and subtracts one for each pending id the
     * downloader reports as queued. Returns 0 when the service is not connected.
     */
    private int countInProgress() {
        if (this.downloader.isConnected()) {
            int activeCount = ((DownloadController) this.downloader
                    .requireDownloader()).getCompletedCount();
            int numPending = this.idQueue.getPendingCount();
            if (numPending > 0) {
                for (Long id : this.idQueue.getPendingDownloadIds()) {
                    if (((DownloadController) this.downloader
                            .requireDownloader()).isQueued(id)) {
                        activeCount--;
                    }
                }
            }
            return activeCount;
        }
        return 0;
    }

    /**
     * Starts from the downloader's getPausedCount and subtracts one for each pending id the
     * downloader reports as active. Returns 0 when the service is not connected.
     */
    private int countStopped() {
        if (this.downloader.isConnected()) {
            int failedCount = ((DownloadController) this.downloader
                    .requireDownloader()).getPausedCount();
            int numPending = this.idQueue.getPendingCount();
            if (numPending > 0) {
                for (Long id : this.idQueue.getPendingDownloadIds()) {
                    if (((DownloadController) this.downloader
                            .requireDownloader()).isActive(id)) {
                        failedCount--;
                    }
                }
            }
            return failedCount;
        }
        return 0;
    }

    private static NotificationCompat.Builder createNotificationBuilder() {
        return NotificationHelper.getInstance().createBuilder();
    }

    private PendingIntent createContentIntent(DownloadTask task,
                                              NotificationType notificationType) {
        PendingIntent contentIntent;
        Context context = PackageUtils.getAppContext();
        Uri.Builder builder = Uri.EMPTY.buildUpon();
        Uri uri = builder
                .scheme("download")
                .authority(PackageUtils.getPackageName())
                .appendEncodedPath(task.getSourceId())
                .appendQueryParameter("notification_type",
                        String.valueOf(notificationType.ordinal()))
                .appendQueryParameter(
                        "notification_id",
                        String.valueOf(((DownloadController) this.downloader
                                .requireDownloader()).getErrorCount()))
                .build();
        // The VIEW action and the URI travel together in an explicit intent aimed at
        // CloudActivity_.
        Intent intent = new Intent("android.intent.action.VIEW", uri,
                PackageUtils.getAppContext(), CloudActivity_.class);

        // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from a notification
        // rather than from an existing activity context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        // With request code 0 and FLAG_CANCEL_CURRENT, an existing pending intent equal to this
        // one is cancelled and replaced by a new one.
        contentIntent = PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_CANCEL_CURRENT);

        return contentIntent;
    }

    /**
     * Posts nothing when the total count is 0. For one download, the title is the task name, and
     * tapping opens either the other app or the preview depending on the openInOtherApp property.
     * For several downloads, the title is the FILES plural and tapping opens the folder.
     */
    private void showCompletedNotification(DownloadTask task) {
        int totalDownloads = countDownloads();
        if (totalDownloads == 0) {
            return;
        }

        NotificationCompat.Builder builder = createNotificationBuilder();
        builder.setContentText(PackageUtils.getString(R.string.download_completed));
        builder.setSmallIcon(android.R.drawable.stat_sys_download_done);

        builder.setAutoCancel(false);
        builder.setOngoing(false);
        // Zero max and progress with a false indeterminate flag removes any progress bar left by
        // an earlier in-progress notification that used the same builder setup.
        builder.setProgress(0, 0, false);
        builder.setShowWhen(true);
        builder.setWhen(new Date().getTime());
        if (totalDownloads == 1) {
            builder.setContentTitle(task.getName());
            builder.setContentIntent(
                    createContentIntent(
                            task,
                            ((Boolean) PackageUtils.getAppProperties()
                                    .openInOtherApp().get()).booleanValue()
                                    ? NotificationType.OPEN_OTHER_APP
                                    : NotificationType.OPEN_PREVIEW));
            // The completed text plus the folder path on a second line is the big text of this
            // style.
            NotificationCompat.BigTextStyle big = new NotificationCompat.BigTextStyle(builder);
            big.bigText(PackageUtils.getString(R.string.download_completed)
                    + "\n" + task.getFolderPath());
            // The style was constructed on this builder, so building through it produces the
            // builder's notification with the big text attached.
            postNotification(big.build());
        } else {
            builder.setContentTitle(PackageUtils.getQuantityString(R.plurals.FILES,
                    totalDownloads, totalDownloads));
            builder.setContentIntent(createContentIntent(
                    task, NotificationType.OPEN_FOLDER));
            postNotification(builder.build());
        }
    }

    /**
     * Three cases, each of which queries the service again. A single download gets a message from
     * its error. Several downloads with some in progress get a failed-files summary. Otherwise,
     * the stopped count is used, and the method returns without posting when that count is 0.
     */
    private void showErrorNotification(DownloadTask task) {
        NotificationCompat.Builder builder = createNotificationBuilder();

        String msg = null;
        if (countDownloads() == 1) {
            boolean isCancel = false;
            TaskError error = task.getErrorInfo();
            if (error != null) {
                try {
                    // The task counts as cancelled when its error class is InterruptedException or
                    // a subclass. If the class cannot be resolved, the exception is logged and the
                    // task is treated as not cancelled.
                    isCancel = InterruptedException.class.isAssignableFrom(error
                            .getErrorClass());
                } catch (ClassNotFoundException e) {
                    Log.error(TAG, e.getMessage(), e);
                }
            }
            if (isCancel) {
                msg = PackageUtils.getString(R.string.user_aborted);
            } else {
                TaskError taskError = task.getErrorInfo();
                if (taskError != null) {
                    try {
                        if (InterruptedException.class
                                .isAssignableFrom(taskError.getErrorClass())) {
                            isCancel = true;
                            msg = PackageUtils.getString(R.string.user_aborted);
                        }
                    } catch (ClassNotFoundException e) {
                        Log.error(TAG, e.getMessage(), e);
                    }
                    // When the error is not a cancellation, its own message is used if it is
                    // non-empty.
                    if (!isCancel
                            && !TextUtils.isEmpty(taskError.getMessage())) {
                        msg = taskError.getMessage();
                    }
                }
                // Falls back to unknown_error when there is no error info or its message is empty.
                if (TextUtils.isEmpty(msg)) {
                    msg = PackageUtils
                            .getString(R.string.unknown_error);
                }
            }
            builder.setContentText(msg);
            builder.setSmallIcon(
                    android.R.drawable.stat_sys_warning);

            builder.setAutoCancel(false);
            builder.setOngoing(false);
            builder.setProgress(0, 0, false);
            builder.setShowWhen(true);
            builder.setWhen(new Date().getTime());
            builder.setContentTitle(task.getName());

        } else if (countInProgress() > 0 && countDownloads() > 0) {
            builder.setContentText(PackageUtils
                    .getString(R.string.download_completed));

            builder.setSmallIcon(android.R.drawable.stat_sys_warning);

            builder.setAutoCancel(false);
            builder.setOngoing(false);
            builder.setProgress(0, 0, false);
            builder.setShowWhen(true);
            builder.setWhen(new Date().getTime());
            // Example: 2 in progress out of 5 downloads gives a title of "2 " followed by the
            // FILES_FAILDED plural for quantity 5.
            builder.setContentTitle(String.valueOf(countInProgress()) + " "
                    + PackageUtils.getQuantityString(
                            R.plurals.FILES_FAILDED, countDownloads(),
                            countDownloads()));
        } else {
            int failedFiles = countStopped();
            if (failedFiles <= 0) {
                return;
            } else {
                builder.setContentText(PackageUtils
                        .getString(R.string.unknown_error));

                builder.setSmallIcon(android.R.drawable.stat_sys_warning);

                builder.setAutoCancel(false);
                builder.setOngoing(false);
                builder.setProgress(0, 0, false);
                builder.setWhen(new Date().getTime());
                builder.setShowWhen(true);
                builder.setContentTitle(PackageUtils.getQuantityString(R.plurals.FILES,
                        failedFiles, failedFiles));
            }
        }
        // Every branch that reaches this point opens the folder when tapped.
        builder.setContentIntent(createContentIntent(task,
                NotificationType.OPEN_FOLDER));
        postNotification(builder.build());
    }

    /**
     * Posts only while the service is connected. The downloader's error count is both the
     * notification id and the suffix of the throttle key, e.g. 3 gives id 3 and key
     * showNotification_3. A later post with the same count therefore replaces the notification
     * shown under that id. The runnable, the key and a 1000 ms interval go to
     * runInUIThreadThrottle.
     */
    private void postNotification(Notification notification) {
        if (this.downloader.isConnected()) {
            int errorCount = ((DownloadController) this.downloader
                    .requireDownloader()).getErrorCount();
            PackageUtils.runInUIThreadThrottle(
                    new ShowNotificationTask(this, errorCount,
                            notification), "showNotification_"
                            + errorCount, 1000L);
        }
    }

    /**
     * Assigns the pending-id queue and service manager that every count and post reads. Calling
     * any of them before this runs dereferences null fields.
     */
    protected void init() {
        this.idQueue = DownloadManagerWrapper.getInstance();
        this.downloader = DownloadServiceManager
                .getInstance(PackageUtils.getAppContext());
    }

}
