/*
 * Empty final subclass of SyncService; it inherits every behaviour unchanged.
 */
package com.lanvilor.syncadapter;

public final class SyncService_ extends SyncService {

}
