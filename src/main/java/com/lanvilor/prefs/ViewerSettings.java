/*
 * Contract exposing two switches plus a mode and a level.
 */
package com.lanvilor.prefs;

public interface ViewerSettings {
    boolean isEnabled();

    boolean isVisible();

    int getMode();

    int getLevel();
}
