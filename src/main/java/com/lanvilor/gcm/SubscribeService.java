/*
 * Keeps a weekly alarm that makes this service delete and re-register the push token. onCreate
 * posts init to the UI thread one second later. init registers refreshReceiver for config-loaded
 * broadcasts and starts the alarm if re-subscribe is enabled. The alarm sends an
 * ACTION_REFRESH_TOKEN intent back into onStartCommand. alarmIntent is the single handle shared by
 * startAlarm, stopAlarm and the receiver; null means no alarm is set.
 */
package com.lanvilor.gcm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.lanvilor.prefs.NotificationsPrefs;
import com.lanvilor.prefs.PrefsProvider;
import com.lanvilor.sdk.wrapper.utils.PackageUtils;
import com.lanvilor.syncadapter.SyncService;
import com.lanvilor.utils.Log;

import java.util.concurrent.TimeUnit;

public class SubscribeService extends Service {

    public static final int FLAG_NONE = 0;
    private static final String TAG = SubscribeService.class.getName();

    /**
     * Each ACTION_CONFIG_LOADED broadcast starts or stops the alarm to match the current setting;
     * a running alarm keeps its schedule.
     */
    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            if (!PrefsProvider.getSettingsPrefs().reSubscribeEnabled().get()) {
                stopAlarm();
            } else if (alarmIntent == null) {
                startAlarm();
            }
        }
    };

    /**
     * Seven days, which is 604,800,000 ms, used both as the first delay and as the repeat
     * interval.
     */
    private static final long REFRESH_INTERVAL = TimeUnit.DAYS.toMillis(7L);
    private PendingIntent alarmIntent;

    private void startAlarm() {
        // Cancels any earlier alarm first, so alarmIntent holds at most one alarm.
        stopAlarm();

        final long startTime = System.currentTimeMillis() + REFRESH_INTERVAL;
        final long interval = REFRESH_INTERVAL;

        AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
        Intent i = new Intent(this, SubscribeService.class);
        i.setAction("ACTION_REFRESH_TOKEN");
        // FLAG_IMMUTABLE stops the intent from being filled in or changed when it is sent.
        alarmIntent = PendingIntent.getService(this, 0, i, PendingIntent.FLAG_IMMUTABLE);
        // The first trigger is due one interval from now. The system may shift each weekly wakeup
        // so it can batch them.
        am.setInexactRepeating(AlarmManager.RTC_WAKEUP, startTime, interval, alarmIntent);
        Log.debug(TAG, "Start alarm manager");
    }

    /**
     * Static, but works on the given instance: it registers that instance's receiver and starts
     * its alarm when the setting is on.
     */
    public static void init(final SubscribeService service) {
        final IntentFilter filter = new IntentFilter("ACTION_CONFIG_LOADED");
        PackageUtils.getLocalBroadcastManager().registerReceiver(service.refreshReceiver, filter);
        if (PrefsProvider.getSettingsPrefs().reSubscribeEnabled().get()) {
            service.startAlarm();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        PackageUtils.runInUIThread(() -> init(this), 1000L);
    }

    /**
     * Does nothing when alarmIntent is null. Otherwise it cancels the alarm and clears the handle,
     * so startAlarm and the receiver see that no alarm is set.
     */
    public void stopAlarm() {
        if (alarmIntent != null) {
            AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
            am.cancel(alarmIntent);
            alarmIntent = null;
        }
    }

    @Override
    public void onDestroy() {
        stopAlarm();
        PackageUtils.getLocalBroadcastManager().unregisterReceiver(refreshReceiver);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Only refresh intents from the alarm act here. A null intent, or any other action such as
        // the plain start from BootCompleteReceiver, just leaves the service running.
        if (intent != null && "ACTION_REFRESH_TOKEN".equals(intent.getAction())) {
            if (new NotificationsPrefs(this).sharedItemsNotificationsEnabled().get()) {
                Log.debug(TAG, "Start refresh token");
                SyncService.gcmDeleteToken();
                SyncService.gcmRegister(true);
            }
        }
        // If the process is killed, the system does not recreate the service until something
        // starts it again.
        return START_NOT_STICKY;
    }
}
