/*
 * Shows the scheduled notification when the alarm starts this service and the stored trigger time
 * has passed. The user type decides both the message array and the day-offset table. The shown
 * text is picked at random and tagged with a label such as B3 for analytics and for the tap
 * handler. After each run, shown or not, the day index moves up by one, the scheduler sets the
 * next alarm and the service stops itself.
 */
package com.lanvilor.notifications;

import app.dispatch.NotificationHelper;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.lanvilor.R;
import com.lanvilor.client.CloudItem;
import com.lanvilor.platform.CloudItemRepository;
import com.lanvilor.sdk.wrapper.utils.GoogleAnalyticsUtils;
import com.lanvilor.sdk.wrapper.utils.PackageUtils;
import com.lanvilor.sdk.wrapper.utils.GoogleAnalyticsTracker;
import com.lanvilor.utils.Log;
import com.lanvilor.utils.UserUtils;

import java.util.Random;

public class SchedulingNotificationsService extends Service {
	prefs.AppSettings appSettings;

	NotificationScheduler scheduler;

	private static final String TAG = "SchedulingNotificationsService";

	/**
	 * Ordinals travel in the notification extras, so order matters; isValidIndex accepts only 0 to
	 * 2, and fromInt falls back to A for any other value.
	 */
	public enum NotificationType {
		A, B, C;

		public static boolean isValidIndex(int index) {
			for (NotificationType type : values()) {
				if (type.ordinal() == index) {
					return true;
				}
			}
			return false;
		}

		public static NotificationType fromInt(int index) {
			for (NotificationType type : values()) {
				if (type.ordinal() == index) {
					return type;
				}
			}
			return NotificationType.A;
		}
	}

	@Override
	public IBinder onBind(Intent arg) {
		return null;
	}

	public static void init(SchedulingNotificationsService service) {
		service.scheduler = NotificationScheduler.getInstance();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		int result = super.onStartCommand(intent, flags, startId);

		// Nothing more is done until init has set scheduler.
		if (scheduler != null) {
			SharedPreferences preferences = PreferenceManager.
					getDefaultSharedPreferences(getApplicationContext());
			long startTrigger = preferences.getLong(NotificationScheduler.PREF_START_TRIGGER, 0);
			// The due time is start plus repeat; e.g. with start today at 18:10 and repeat one
			// day, runs before 18:10 tomorrow only stop the service.
			long delta = startTrigger + preferences.getLong(NotificationScheduler.PREF_REPEAT_TRIGGER, 0) - System.currentTimeMillis();
			// Show the notification once the scheduled trigger time has passed
			if (delta <= 0) {
				PackageUtils.runInBackground(() -> showNotification(this));
			} else {
				stopSelf(startId);
			}
		}
		return result;
	}

	public static void showNotification(SchedulingNotificationsService service) {
		Log.e(TAG, "start");

		// The scheduler already moved this index to an enabled day when it set the alarm, so the
		// check below passes unless the user type changed since.
		int dayIdx = service.appSettings.notificationDayIndex().get();
		NotificationType type = getNotificationType();
		Resources res = service.getResources();
		String[] messages;

		switch (type) {
			case A:
				messages = res.getStringArray(R.array.notification_messages_a);
				break;
			case B:
				messages = res.getStringArray(R.array.notification_messages_b);
				break;
			case C:
				messages = res.getStringArray(R.array.notification_messages_c);
				break;
			default:
				throw new IllegalStateException("unknown notification type");
		}

		if (service.scheduler.hasDayEnabled(type, dayIdx)) {
			Log.e(TAG, "start test " + type.name().toUpperCase());

			if (messages != null) {
				int minNumber = 0;
				int maxNumber = messages.length;
				// Uniform index from 0 to length-1, so the range check below cannot fail for a
				// non-empty array.
				int index = new Random().nextInt(maxNumber - minNumber) + minNumber;

				String text = null;
				if (index >= 0 && index < messages.length) {
					text = messages[index];
					Log.e(TAG, "index=" + index + " msg=" + text);
				}

				Context context = service.getApplicationContext();

				// The label is the type name and the 1-based message position, e.g. type B with
				// index 2 gives B3.
				final String label = type.name().toUpperCase() + (index + 1);

				Intent intent = new Intent("com.lanvilor.NOTIFICATION_ACTIVITY");
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				intent.putExtra("notification_id", 1048579);
				intent.putExtra("notification_type", type.ordinal());
				intent.putExtra("ga_label", label);
				// Request code 52 with FLAG_ONE_SHOT, so the tap intent can be sent once; the
				// extras match what handleNotificationClick reads.
				PendingIntent pendingIntent = PendingIntent.getActivity(context, 52,
						intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);

				NotificationCompat.Builder builder = NotificationHelper.getInstance().createBuilder();
				builder.setSmallIcon(R.drawable.ic_stat_notification_icon);
				builder.setContentTitle(context.getString(R.string.app_name));
				builder.setContentText(text);
				builder.setAutoCancel(true);
				builder.setLights(Color.BLUE, 1000, 500);

				NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
				style.bigText(text);
				builder.setStyle(style);
				builder.setContentIntent(pendingIntent);
				Notification notification = builder.build();

				NotificationManager mgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
				// The fixed id means a newer notification replaces one still shown.
				mgr.notify(1048579, notification);

				// Notification was displayed to a user. So, tracking this event
				GoogleAnalyticsTracker.getInstance(context).sendEvent(GoogleAnalyticsUtils.TrackerName.SCHEDULING_TRACKER,
						"Event", "Notification",
						label + "_View");
				Log.e(TAG, "notification view " + label + "_View");
			}
		} else {
			Log.e(TAG, "fail test " + type.name().toUpperCase());
		}

		// Advanced even when the day was not enabled, so the next schedule searches from the
		// following index.
		service.appSettings.notificationDayIndex().put(dayIdx + 1);

		service.scheduler.scheduleNotifications();

		service.stopSelf();
	}

	public static NotificationType getNotificationType() {
		if (UserUtils.isLoggedIn()) {
			String packageData = UserUtils.getPackageData();
			boolean isNewUser = TextUtils.isEmpty(packageData);
			if (!isNewUser) {
				CloudItem item = CloudItemRepository.getItemBySourceIdAndSync(packageData);
				// A logged-in user counts as new when the package data is empty, its item is
				// missing, or the item has no children and no files; new users get B, others C.
				isNewUser = item == null || item.getNumChildren() <= 0 && item.getNumFiles() <= 0;
			}
			return isNewUser ? NotificationType.B : NotificationType.C;
		} else {
			return NotificationType.A;
		}
	}
}
