/*
 * Plans the repeating alarm that wakes the notification service. It picks an offset table by user
 * type, walks a stored day index to the next enabled day, and sets an inexact repeating alarm
 * starting today near 18:00. The start time and repeat interval also go into default shared
 * preferences, where the service reads them to decide whether a notification is due. A
 * notification tap records analytics and goal events, then resets the day index to 0 and schedules
 * again. The appSettings, goalsTracker and context fields must be set before any method here is
 * used.
 */
package com.lanvilor.notifications;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.lanvilor.sdk.wrapper.utils.GoalsTrackingUtils;
import com.lanvilor.sdk.wrapper.utils.GoogleAnalyticsUtils;
import com.lanvilor.sdk.wrapper.utils.PackageUtils;
import com.lanvilor.utils.Log;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.TimeUnit;

public class NotificationScheduler {
    prefs.AppSettings appSettings;
    GoalsTrackingUtils goalsTracker;

    Context context;
    PendingIntent alarmIntent;
    private static final String TAG = "SchNotificationManager";

    /**
     * Keys shared with the service, which adds the two stored longs to get the moment a
     * notification becomes due.
     */
    protected static final String PREF_START_TRIGGER = "start_trigger";
    protected static final String PREF_REPEAT_TRIGGER = "repeat_trigger";

    private static final List<String> supportedLanguages = new ArrayList<String>() {
        {
            add("pt");
            add("th");
            add("in");
            add("ko");
            add("es");
        }
    };

    /**
     * Per-type day offsets are indexed by the stored day index; only values above 0 are enabled
     * days, so C skips indexes 0 and 2.
     */
    private static final int[] dayOffsetsA = new int[]{1, 3, 5, 7, 14, 21};
    private static final int[] dayOffsetsB = new int[]{1, 3, 5, 7, 14, 21};
    private static final int[] dayOffsetsC = new int[]{-1, 3, -1, 7, 14, 21};

    /**
     * Resetting to 0 makes the next schedule use the first enabled offset of the current type.
     */
    public static void resetAndReschedule(NotificationScheduler instance) {
        instance.appSettings.notificationDayIndex().put(0);
        instance.scheduleNotifications();
    }

    /**
     * Returns a random shift of 0 to 59 whole minutes in either direction, e.g. 25 with false
     * gives -1,500,000 ms; 0 stays 0 whichever sign is picked.
     */
    private long randomDeltaMillis() {
        // Get value for 1 hour in minutes
        int intervalMins = (int) TimeUnit.HOURS.toMinutes(1);
        // Initialize random
        Random rnd = new Random();
        // Get a random value in a 1 hour range
        int minutes = rnd.nextInt(intervalMins);
        // Convert to milli seconds
        long random = TimeUnit.MINUTES.toMillis(minutes);
        // Apply in minus or plus for now
        if (!rnd.nextBoolean()) {
            random = -random;
        }
        Log.e(TAG, "Delta time is " + random);
        return random;
    }

    public static synchronized NotificationScheduler getInstance() {
        Context context = PackageUtils.getAppContext();
        return ContextNotificationScheduler.createInstance(context);
    }

    private int[] getDayOffsets(SchedulingNotificationsService.NotificationType type) {
        switch (type) {
            case A: {
                return dayOffsetsA;
            }
            case B: {
                return dayOffsetsB;
            }
            case C: {
                return dayOffsetsC;
            }
            default: {
                throw new IllegalStateException("unknown test type");
            }
        }
    }

    /**
     * True only if the index is inside the table and the offset there is positive, e.g. C at 0 is
     * false and at 1 is true.
     */
    public boolean hasDayEnabled(SchedulingNotificationsService.NotificationType type, int index) {
        int[] times = getDayOffsets(type);
        return index < times.length && times[index] > 0;
    }

    public void handleNotificationClick(Intent intent) {
        // 1048579 is the id the service puts on its notification intent; any other id is ignored.
        if (intent != null && intent.getExtras() != null && intent.hasExtra("notification_id")) {
            Bundle extras = intent.getExtras();
            int id = extras.getInt("notification_id");

            switch (id) {
                case 1048579: {
                    String label = extras.getString("ga_label");

                    // Notification was clicked to a user. So, tracking this event
                    GoogleAnalyticsUtils.getInstance().sendEvent(GoogleAnalyticsUtils.TrackerName.SCHEDULING_TRACKER,
                            "Event", "Notification",
                            label + "_Tap");
                    Log.e(TAG, "notification clicked " + label + "_Tap");

                    if (!PackageUtils.is4sharedReader()) {
                        // -1 when the extra is missing, which isValidIndex rejects; type C records
                        // no goal event.
                        int ordinal = extras.getInt("notification_type", -1);
                        if (SchedulingNotificationsService.NotificationType.isValidIndex(ordinal)) {
                            SchedulingNotificationsService.NotificationType type = SchedulingNotificationsService.NotificationType.fromInt(ordinal);
                            switch (type) {
                                case A: {
                                    goalsTracker.recordPrevEvent(GoalsTrackingUtils.PrevEvent.NOTIFICATION_A);
                                    break;
                                }
                                case B: {
                                    goalsTracker.recordPrevEvent(GoalsTrackingUtils.PrevEvent.NOTIFICATION_B);
                                    break;
                                }
                            }
                        }
                    }

                    // Restarts the day sequence in the background after each tap.
                    PackageUtils.runInBackground(() -> resetAndReschedule(this));
                    break;
                }
            }
        }
    }

    public void scheduleNotifications() {
        // Cancels the alarm this instance set last, so the early returns below leave none of its
        // alarms running.
        if (alarmIntent != null) {
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            alarmManager.cancel(alarmIntent);
        }
        if (PackageUtils.is4Sync()) {
            return;
        }

        final Locale defaultLocale = context.getResources().getConfiguration().locale;

        if (!supportedLanguages.contains(defaultLocale.getLanguage())) {
            Log.e(TAG, "Locale is not supported");
            return;
        }

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        // Only the hour changes, so the minutes and seconds of now are kept; the result may
        // already be in the past.
        calendar.set(Calendar.HOUR_OF_DAY, 18);

        final long start = calendar.getTimeInMillis() + randomDeltaMillis();

        int triggersCount = appSettings.notificationDayIndex().get();
        SchedulingNotificationsService.NotificationType type = SchedulingNotificationsService.getNotificationType();
        final TimeUnit repeatUnit = TimeUnit.DAYS;

        // Protect from enable/disable days during data
        // generation
        int[] offsets = getDayOffsets(type);
        // An index past the table, e.g. 9 with six offsets, is clamped to 5 and saved.
        if (triggersCount >= offsets.length) {
            triggersCount = offsets.length - 1;
            appSettings.notificationDayIndex().put(triggersCount);
        }

        // Get next day enabled, if exist
        int dayOffset = 0;
        // For C at index 0 this skips -1, saves index 1 and takes 3 days; with no positive offset
        // left, dayOffset stays 0 and the index is not changed.
        for (int i = triggersCount; i < offsets.length; i++) {
            int offset = offsets[i];
            if (offset > 0) {
                appSettings.notificationDayIndex().put(i);
                dayOffset = offset;
                break;
            }
        }
        // The interval is the day offset plus a second, independent random shift, e.g. 3 days ± up
        // to 59 minutes.
        final long repeat = repeatUnit.toMillis(dayOffset) + randomDeltaMillis();

        Date date = new Date(start);
        Log.e(TAG, "Start trigger at " + date.toString());
        date = new Date(start + repeat);
        Log.e(TAG, "Repeat trigger at " + date.toString());

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        // Saved before the alarm is set, so the service's due check uses these same values.
        editor.putLong(PREF_START_TRIGGER, start);
        editor.putLong(PREF_REPEAT_TRIGGER, repeat);
        editor.apply();

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, SchedulingNotificationsService_.class);
        // The PendingIntent is kept so the next call can cancel this alarm.
        alarmIntent = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
        alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP,
                start,
                repeat,
                alarmIntent);
        Log.e(TAG, "Start alarm manager");
    }
}
