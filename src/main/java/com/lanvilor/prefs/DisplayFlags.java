/*
 * Contract exposing a fullscreen switch and a brightness level.
 */
package com.lanvilor.prefs;

public interface DisplayFlags {
    boolean isFullscreen();

    int getBrightnessLevel();
}
