/*
 * Adds no members, so every broadcast goes to the inherited onReceive.
 */
package com.lanvilor.receivers;

public final class SystemEventsBroadcastReceiver_ extends SystemEventsBroadcastReceiver {
}
