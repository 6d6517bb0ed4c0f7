/*
 * Alarm target service: onCreate loads settings at once and attaches the shared scheduler one
 * second later on the UI thread.
 */
package com.lanvilor.notifications;

import com.lanvilor.sdk.wrapper.utils.PackageUtils;

public final class SchedulingNotificationsService_ extends SchedulingNotificationsService {
    @Override
    public void onCreate() {
        appSettings = new prefs.AppSettings(this);
        PackageUtils.runInUIThread(() -> init(this), 1000L);
        super.onCreate();
    }
}
