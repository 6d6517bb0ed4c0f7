/*
 * Handles media notification button intents by calling the MediaPlayerService passed to the
 * constructor. Each action string is the app package name plus a fixed suffix, and onReceive
 * matches the incoming action by suffix, in a fixed order. Play, pause, next, previous and close
 * act on the service directly. Actions that need a current source check it first, and adding to
 * the account opens an activity from a background runnable.
 */
package com.lanvilor.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.lanvilor.CloudActivity_;
import com.lanvilor.core.MediaPlayerService;
import com.lanvilor.sdk.wrapper.utils.PackageUtils;
import com.lanvilor.utils.Logger;

public class NotificationButtonsListener extends BroadcastReceiver {

    private final MediaPlayerService playerService;

    /**
     * Declared before the action constants because static initialisers run in source order and
     * each constant is built from this prefix.
     */
    private static String packagePrefix = PackageUtils.getPackageName();
    public static final String playAction = packagePrefix + ".media.notification.play";
    public static final String pauseAction = packagePrefix + ".media.notification.pause";
    public static final String prevAction = packagePrefix + ".media.notification.prev";
    public static final String nextAction = packagePrefix + ".media.notification.next";
    public static final String favAction = packagePrefix + ".media.notification.fav";
    public static final String unfavAction = packagePrefix + ".media.notification.unfav";
    public static final String addToAccountAction = packagePrefix + ".media.notification.addtoaccount";
    public static final String closeAction = packagePrefix + ".media.notification.close";

    public NotificationButtonsListener(MediaPlayerService playerService) {
        this.playerService = playerService;
    }

    @Override
    public void onReceive(final Context context, Intent intent) {

        if (intent.getAction().endsWith(pauseAction)) {
            playerService.pause();
        } else if (intent.getAction().endsWith(playAction)) {
            playerService.play();
        } else if (intent.getAction().endsWith(nextAction)) {
            playerService.skipNext();
        } else if (intent.getAction().endsWith(prevAction)) {
            playerService.skipPrevious();
        } else if (intent.getAction().endsWith(closeAction)) {
            // Close pauses playback and then updates the notification with false.
            playerService.pause();
            playerService.updateNotification(false);
        } else {
            // The remaining actions need a current source; with none, only a warning is logged.
            final String sourceId = playerService.getCurrentSource();
            if (!TextUtils.isEmpty(sourceId)) {

                if (intent.getAction().endsWith(addToAccountAction)) {
                    PackageUtils.runInBackground(new Runnable() {
                        @Override
                        public void run() {
                            // FLAG_ACTIVITY_NEW_TASK is required to start an activity from a
                            // non-activity context; the action and sourceId extra tell the
                            // activity what to do and for which source.
                            Intent intent = new Intent(context.getApplicationContext(), CloudActivity_.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                            intent.putExtra("sourceId", sourceId);
                            intent.setAction(addToAccountAction);
                            context.startActivity(intent);
                            // ACTION_CLOSE_SYSTEM_DIALOGS collapses the notification shade so the
                            // opened activity is visible.
                            context.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
                        }
                    });
                }
            } else {
                Logger.warn("NotifButtonsListener", "Cannot perform action - sourceId is null");
            }
        }
    }
}
