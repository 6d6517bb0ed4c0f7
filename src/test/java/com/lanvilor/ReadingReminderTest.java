/*
 * Runs under the "es" qualifier. After the app starts, the test waits for the alarm the app
 * schedules, moves the stored "start_trigger" time two days back, fires the alarm's PendingIntent
 * and builds SchedulingNotificationsService_ from the service intent that fires. It then polls for
 * the notification of the expected id, sends its content intent, and checks that SplashActivity
 * opens and in turn starts CloudActivity_. Robolectric records starts of services and activities
 * without running them, so each step builds the next component from the recorded intent.
 */
package com.lanvilor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.lanvilor.notifications.SchedulingNotificationsService_;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

import java.time.Duration;
import java.util.concurrent.TimeUnit;

/**
 * Reading reminders: the app's start sets the reminder alarm (for the languages that have
 * reminders); the alarm starts SchedulingNotificationsService_, which posts the reminder once its
 * day has come, and a tap on it opens the splash and then the main screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "es")
public class ReadingReminderTest {

    @Test
    public void theReminderAlarmPostsTheReminderWhoseTapOpensTheMainScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppStart.mainScreen();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(AlarmManager.class));
        // The alarm may be set after mainScreen returns, so the test polls up to 600 times 50 ms,
        // about 30 s.
        for (int i = 0; i < 600 && alarms.peekNextScheduledAlarm() == null; i++) {
            Thread.sleep(50);
        }
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertNotNull("no reminder alarm", alarm);

        // The alarm's firing a day after the first one: the reminder's day has come.
        long dayBack = PreferenceManager.getDefaultSharedPreferences(app).getLong("start_trigger", 0)
                - TimeUnit.DAYS.toMillis(2);
        // commit writes at once, so the service reads the moved time.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putLong("start_trigger", dayBack).commit();
        // Services started before now are cleared, so the next started service is the one this
        // alarm starts.
        shadowOf(app).clearStartedServices();
        alarm.operation.send();
        Intent start = shadowOf(app).getNextStartedService();
        // The intent is resolved through the package manager, so the test checks the service its
        // filter or component actually reaches.
        assertEquals(SchedulingNotificationsService_.class.getName(),
                app.getPackageManager().resolveService(start, 0).serviceInfo.name);
        SchedulingNotificationsService_ service = Robolectric.buildService(SchedulingNotificationsService_.class, start)
                .create().get();
        // the service takes its scheduler a second after it is created
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // onStartCommand is called by hand with start id 1, after the looper has advanced past the
        // service's one-second delay.
        service.onStartCommand(start, 0, 1);
        NotificationManager notifications = (NotificationManager) app.getSystemService(NotificationManager.class);
        // Polls up to 600 times 50 ms, since the notification may be posted from another thread.
        for (int i = 0; i < 600 && shadowOf(notifications).getNotification(1048579) == null; i++) {
            Thread.sleep(50);
        }
        Notification reminder = shadowOf(notifications).getNotification(1048579);
        assertNotNull("no reminder posted", reminder);

        // Sending the content intent records an activity start, read on the next line.
        reminder.contentIntent.send();
        Intent tap = shadowOf(app).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(),
                app.getPackageManager().resolveActivity(tap, 0).activityInfo.name);
        // setup runs the splash's create, start and resume with the tap intent; nextStarted then
        // returns the intent the splash started.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, tap).setup().get();
        Intent next = AppStart.nextStarted(splash);
        assertNotNull("the splash started no activity", next);
        assertEquals(CloudActivity_.class.getName(), next.getComponent().getClassName());
    }
}
