/*
 * Drives a notification bar view. It loads new notifications on a background thread and pushes the
 * count and the first one or two entries to the view on the UI thread, optionally animating the
 * bar in or out. Accept and reject from the view arrive through one shared static callback
 * installed by init. Both look up the notification by source id in the background, queue a change
 * to the seen status in a BatchOperation and, when the batch completes, run the caller's
 * onComplete on the UI thread. Accept also defers a sync upload and refreshes notification
 * channels; reject marks the notification seen and sends a local BROADCAST_NOTIFICATION_UPDATED
 * broadcast.
 */
package com.lanvilor.controllers;

import animation.BarAnimator;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.lanvilor.client.CloudNotification;
import com.lanvilor.platform.BatchOperation;
import com.lanvilor.platform.NotificationProcessor;
import com.lanvilor.provider.CloudContract;
import com.lanvilor.sdk.wrapper.utils.PackageUtils;
import com.lanvilor.syncadapter.SyncService;
import com.lanvilor.utils.ViewUtils;

import notifications.ChannelManager;
import app.sync2.NotificationOperations;

import java.util.HashSet;
import java.util.List;

public class NotificationController {

    public interface INotificationCallback {

        void onAccept(INotificationBarView view, CloudNotification notification,
                Runnable onComplete);

        void onReject(INotificationBarView view, CloudNotification notification,
                Runnable onComplete);

    }

    /**
     * Stateless and shared by every view passed to init; it ignores the view argument and forwards
     * only the notification's source id.
     */
    private static final INotificationCallback mNotificationCallback = new INotificationCallback() {

        @Override
        public void onAccept(INotificationBarView view, CloudNotification notification,
                Runnable onComplete) {
            doAcceptNotification(notification.getSourceId(), onComplete);
        }

        @Override
        public void onReject(INotificationBarView view, CloudNotification notification,
                Runnable onComplete) {
            doRejectNotification(notification.getSourceId(), onComplete);
        }
    };

    public static void init(INotificationBarView view) {
        // A null view is skipped, and a view that never passes through init gets no accept or
        // reject handling from this class.
        if (view != null) {
            view.setCallback(mNotificationCallback);
        }
    }

    public static void show(INotificationBarView view, boolean show, boolean animated,
            BarAnimator.BarListener onHide) {
        // Showing always reloads notifications, even when the bar is already visible; hiding does
        // nothing when the bar is already hidden.
        if (show) {
            show(view, animated);
        } else {
            hide(view, animated, onHide);
        }
    }

    private static void hide(INotificationBarView view, boolean animated,
            BarAnimator.BarListener onHide) {

        if (isVisible(view)) {
            if (animated) {
                // onHide is passed only to the animated hide, so an instant hide or an already
                // hidden bar never calls it.
                BarAnimator.animateVisibilityWithListener(view.getView(),
                        false,
                        200,
                        onHide);
            } else {
                ViewUtils.setVisible(view.getView(), false);
            }
        }
    }

    private static void show(final INotificationBarView view, final boolean animated) {
        // Visibility is sampled before the background load, so the bar is made visible or animated
        // in only if it was hidden when show was called.
        final boolean visible = isVisible(view);

        PackageUtils.runInBackground(() -> {
            NotificationsInfo info = updateNotificationsInfo();
            // View changes go back to the UI thread, because Android views may only be touched on
            // that thread.
            PackageUtils.runInUIThread(() -> {
                applyInfo(view, info);
                if (!visible) {
                    if (animated) {
                        BarAnimator.animateVisibility(view.getView(),
                                true,
                                200);
                    } else {
                        ViewUtils.setVisible(view.getView(), true);
                    }
                }
            });
        });
    }

    static void applyInfo(INotificationBarView view, NotificationsInfo info) {
        updateUI(view, info);
    }

    private static boolean isVisible(INotificationBarView view) {
        return view.getView().getVisibility() == View.VISIBLE;
    }

    /**
     * Refreshes the bar's contents without changing its visibility.
     */
    public static void checkNext(INotificationBarView view) {
        PackageUtils.runInBackground(() -> {
            fetchAndShowNext(view);
        });
    }

    private static NotificationsInfo updateNotificationsInfo() {
        NotificationsInfo info = new NotificationsInfo();

        // Called only from background runnables in this class.
        final List<CloudNotification> list = NotificationProcessor
                .loadNewNotifications(true,
                        2,
                        PackageUtils.is4sharedReader());

        info.firstNotifications = list;
        // total is the size of the loaded list, so the count shown in the view equals the number
        // of entries returned here.
        info.total = list.size();

        return info;
    }

    private static void fetchAndShowNext(INotificationBarView view) {
        NotificationsInfo info = updateNotificationsInfo();
        PackageUtils.runInUIThread(() -> {
            applyInfo(view, info);
        });
    }

    private static void updateUI(INotificationBarView view, NotificationsInfo info) {
        final int total = info.total;
        // With no entries the view is left as it was, keeping whatever it last showed.
        if (total == 0) {
            return;
        }
        boolean notify = false;
        // The new-notification signal fires only when the bar is visible and the count grew, e.g.
        // from 1 shown to 2 loaded; a hidden bar, or an equal or lower count, updates silently.
        if (isVisible(view) && view.getNotificationCount() < total) {
            notify = true;
        }

        view.setNotificationCount(total);
        final List<CloudNotification> list = info.firstNotifications;

        final CloudNotification firstNotification = list.get(0);
        // Pages are rewritten only when the view reports a different notification, which avoids
        // rebuilding an unchanged page.
        if (!view.isCurrentNotification(firstNotification)) {
            view.updateMainPageInfo(firstNotification);
        }

        if (total > 1) {
            final CloudNotification nextNotification = list.get(1);
            if (!view.isNextNotification(nextNotification)) {
                view.updateSecondPageInfo(nextNotification);
            }
        } else {
            // With a single notification, any second page left over from an earlier load is
            // removed.
            view.removeSecondPage();
        }

        if (notify) {
            view.notifyNewNotifications();
        }
    }

    public static void doAcceptNotification(String sourceId, Runnable onComplete) {
        PackageUtils.runInBackground(() -> acceptInBackground(sourceId, onComplete));
    }

    private static void acceptInBackground(String sourceId, Runnable onComplete) {
        final CloudNotification notification = NotificationProcessor
                .findNotificationBySource(sourceId);
        // If no notification matches the source id, nothing is updated and onComplete never runs.
        if (notification != null) {
            BatchOperation batch = new BatchOperation();
            // The row is addressed by local id, not source id, and the action query parameter is
            // appended to that row's URI.
            Uri notificationUri = ContentUris
                    .withAppendedId(CloudContract.Notifications.getNotificationsUri(),
                            notification.localId).buildUpon()
                    .appendQueryParameter("param_notification_action", "true")
                    .build();
            ContentValues values = new ContentValues();
            values.put("status", CloudNotification.NotificationStatus.STATUS_SEEN.toString());
            batch.addUpdate(notificationUri, values, null, null);

            batch.execute(changedIds -> completeAcceptNotification(onComplete, changedIds));
        }
    }

    static void completeAcceptNotification(Runnable onComplete,
            HashSet changedIds) {
        // Queues the sync service's deferred upload of local changes so that the status change is
        // sent.
        SyncService.uploadChangesDeferred();
        if (onComplete != null) {
            PackageUtils.runInUIThread(onComplete);
        }

        // Channels are refreshed after onComplete is posted; onComplete itself runs later on the
        // UI thread.
        ChannelManager.getInstance(PackageUtils.getAppContext()).refresh();
    }

    public static void doRejectNotification(String sourceId, Runnable onComplete) {
        PackageUtils.runInBackground(() -> rejectInBackground(sourceId, onComplete));
    }

    /**
     * Batch-completion hook of a rejected notification (see completeRejectNotification).
     */
    public static void handleChanges(CloudNotification notification, Runnable onComplete, HashSet changedIds) {
        completeRejectNotification(notification, onComplete, changedIds);
    }

    private static void completeRejectNotification(final CloudNotification notification,
            Runnable onComplete, HashSet changedIds) {
        // Marks the notification seen by source id through NotificationProcessor, then notifies
        // local receivers registered for BROADCAST_NOTIFICATION_UPDATED.
        NotificationProcessor.markNotificationSeen(notification.getSourceId());
        PackageUtils.getLocalBroadcastManager()
                .sendBroadcast(new Intent("BROADCAST_NOTIFICATION_UPDATED"));

        if (onComplete != null) {
            PackageUtils.runInUIThread(onComplete);
        }
    }

    static void rejectInBackground(String sourceId, Runnable onComplete) {
        final CloudNotification notification = NotificationProcessor
                .findNotificationBySource(sourceId);
        if (notification != null) {
            BatchOperation batch = new BatchOperation();
            // Unlike accept, the status is set on the loaded object and written into the batch
            // through NotificationOperations.
            notification.setStatus(CloudNotification.NotificationStatus.STATUS_SEEN);
            NotificationOperations.updateNotification(notification.localId, notification, true, batch);

            batch.execute(changedIds -> completeRejectNotification(notification, onComplete, changedIds));
        }
    }

    /**
     * Result of one background load, carried over to the UI thread; the private constructor means
     * only this class creates it.
     */
    static class NotificationsInfo {
        int total;
        List<CloudNotification> firstNotifications;

        private NotificationsInfo() {
        }
    }

}
