/*
 * Contract exposing auto-sync, background and enabled switches.
 */
package com.lanvilor.prefs;

public interface SyncFlags {
    boolean isAutoSync();

    boolean isBackground();

    boolean isEnabled();
}
