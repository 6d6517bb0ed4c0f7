/*
 * Hands out notification builders that all post to one default channel. getInstance lazily builds
 * a single helper from the app context, and its constructor registers the channel on Android O and
 * later when the notification manager does not have it yet. As a result, every builder returned
 * afterwards targets a channel that exists. The three builder methods each return a new builder on
 * that same channel.
 */
package app.dispatch;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.lanvilor.app.R;
import com.lanvilor.sdk.wrapper.utils.PackageUtils;

/**
 * Makes notification builders on the app's default channel, creating that channel on first use
 * where the platform has channels.
 */
public final class NotificationHelper {
    private static final String DEFAULT_CHANNEL_ID = "default";
    /**
     * Volatile so that the double-checked lock in getInstance publishes a fully constructed helper
     * to other threads.
     */
    private static volatile NotificationHelper instance;

    private final Context context;

    private NotificationHelper(Context context) {
        this.context = context;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // A channel that already exists is left as it is rather than created again.
            if (manager != null && manager.getNotificationChannel(DEFAULT_CHANNEL_ID) == null) {
                manager.createNotificationChannel(new NotificationChannel(DEFAULT_CHANNEL_ID,
                        context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
            }
        }
    }

    public static NotificationHelper getInstance() {
        if (instance == null) {
            synchronized (NotificationHelper.class) {
                if (instance == null) {
                    instance = new NotificationHelper(PackageUtils.getAppContext());
                }
            }
        }
        return instance;
    }

    public NotificationCompat.Builder createBuilder() {
        return new NotificationCompat.Builder(this.context, DEFAULT_CHANNEL_ID);
    }

    public NotificationCompat.Builder createNotificationBuilder() {
        return createBuilder();
    }

    public NotificationCompat.Builder createDefaultBuilder() {
        return createBuilder();
    }
}
