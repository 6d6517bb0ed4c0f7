package notifications;

import android.content.Context;

import app.dispatch.NotificationHelper;

/**
 * The app's notification channels. refresh() makes sure they exist, which the platform needs
 * before a notification can be posted on them.
 */
public final class ChannelManager {

    private static volatile ChannelManager instance;

    private final Context context;

    private ChannelManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static ChannelManager getInstance(Context context) {
        if (instance == null) {
            synchronized (ChannelManager.class) {
                if (instance == null) {
                    instance = new ChannelManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * The manager for a service that posts notifications; the channels are set up at once.
     */
    public static ChannelManager create(Context context) {
        ChannelManager manager = getInstance(context);
        manager.refresh();
        return manager;
    }

    public void refresh() {
        // NotificationHelper creates the default channel when it is first built.
        NotificationHelper.getInstance();
    }
}
