/*
 * Declares as plain values the keys that AppPrefs exposes as preference fields, with matching
 * names and types, leaving out only the two ad video preview keys.
 */
package com.lanvilor.prefs;

public interface AppPrefsValues {

    // app state
    boolean isRunAfterUpdate();
    boolean isSetingsUpdate();
    String lastAppVersion();

    // sdcard
    boolean isScanningSdCard();

    // statistic
    long lastSendEventActiveUser();
    long lastTimeUpdateJsCount();
    long firstCollectionTime();
    long lastCollectionTime();
    long lastFreeSpace();
    long appDaysCounter();
    long lastTimeClickAppwallCloudButton();
    // appsee
    String keyStore();
    boolean isEnabledAppsee();
    boolean isInitAppsee();

    //banner
    int appOpenedCounter();
    long lastBarShownTime();
}
