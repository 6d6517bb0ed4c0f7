/*
 * Posts and removes the player notification under one fixed id, rebuilding it each time from the
 * stored title and the service's current state. The constructor registers
 * NotificationButtonsListener for the five button actions, so destroy() must run to unregister it.
 * update() takes a new title from a cursor and re-posts only while visible. setVisible() decides
 * whether show() posts the notification or it is cancelled.
 */
package com.lanvilor.components;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import app.dispatch.NotificationHelper;

import com.lanvilor.activities.NowPlayingActivity;
import com.lanvilor.app.R;
import com.lanvilor.core.ContentsCursor;
import com.lanvilor.core.MediaPlayerService;
import com.lanvilor.receivers.NotificationButtonsListener;

/**
 * The player's notification: the current track with Previous, Play or Pause, Next and Close
 * buttons, whose broadcasts NotificationButtonsListener turns into player commands; a tap on it
 * opens Now playing.
 */
public final class NotificationManager {

    /**
     * A single id, so each show() replaces the notification already posted and cancel removes it.
     */
    private static final int NOTIFICATION_ID = 0x504c4159;

    private final MediaPlayerService service;
    private final NotificationButtonsListener buttonsListener;
    /**
     * Remembered so that update() re-posts only while the notification is meant to be shown.
     */
    private boolean visible;
    private String title;

    public NotificationManager(MediaPlayerService service) {
        this.service = service;
        buttonsListener = new NotificationButtonsListener(service);
        IntentFilter filter = new IntentFilter();
        filter.addAction(NotificationButtonsListener.prevAction);
        filter.addAction(NotificationButtonsListener.playAction);
        filter.addAction(NotificationButtonsListener.pauseAction);
        filter.addAction(NotificationButtonsListener.nextAction);
        filter.addAction(NotificationButtonsListener.closeAction);
        // From Android 13 the receiver is registered as not exported, so it takes only this app's
        // broadcasts and the system's.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            service.registerReceiver(buttonsListener, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            service.registerReceiver(buttonsListener, filter);
        }
    }

    public synchronized void setVisible(boolean visible) {
        this.visible = visible;
        if (visible) {
            show();
        } else {
            NotificationManagerCompat.from(service).cancel(NOTIFICATION_ID);
        }
    }

    public void hide() {
        setVisible(false);
    }

    /**
     * Takes the track from the cursor (and closes it) and refreshes a shown notification.
     */
    public synchronized void update(ContentsCursor cursor) {
        if (cursor != null) {
            try {
                // A null cursor keeps the earlier title. The finally block closes a given cursor
                // even if reading the subtitle throws.
                title = cursor.getSubtitle();
            } finally {
                cursor.close();
            }
        }
        if (visible) {
            show();
        }
    }

    public void destroy() {
        hide();
        service.unregisterReceiver(buttonsListener);
    }

    private NotificationCompat.Action action(int icon, int label, String action) {
        // setPackage restricts the broadcast to receivers in this app.
        Intent intent = new Intent(action).setPackage(service.getPackageName());
        // FLAG_UPDATE_CURRENT reuses an existing PendingIntent for the same action. FLAG_IMMUTABLE
        // is required for apps targeting Android 12 and later.
        PendingIntent pending = PendingIntent.getBroadcast(service, action.hashCode(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        return new NotificationCompat.Action(icon, service.getString(label), pending);
    }

    private void show() {
        // Preparing (state 2) counts as playing, so Pause is offered and the notification stays
        // ongoing. Example: in state 5 the Play button is shown and the notification can be swiped
        // away.
        boolean playing = service.getState() == 4 || service.getState() == 2;
        Notification notification = NotificationHelper.getInstance().createBuilder()
                .setSmallIcon(R.drawable.ic_stat_notification_icon)
                .setContentTitle(title)
                .setOngoing(playing)
                // A shown Now playing is brought forward rather than a second one opened over it.
                .setContentIntent(PendingIntent.getActivity(service, 0,
                        NowPlayingActivity.createIntent(service).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP),
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE))
                .addAction(action(R.drawable.svg_icon_play, R.string.player_previous, NotificationButtonsListener.prevAction))
                .addAction(playing
                        ? action(R.drawable.svg_icon_pause, R.string.player_pause, NotificationButtonsListener.pauseAction)
                        : action(R.drawable.svg_icon_play, R.string.player_play, NotificationButtonsListener.playAction))
                .addAction(action(R.drawable.svg_icon_play, R.string.player_next, NotificationButtonsListener.nextAction))
                .addAction(action(R.drawable.svg_icon_pause, R.string.player_close, NotificationButtonsListener.closeAction))
                .build();
        // Notifying with the same id replaces the existing notification in place.
        NotificationManagerCompat.from(service).notify(NOTIFICATION_ID, notification);
    }
}
