/*
 * Contract exposing a position and whether the end has been reached.
 */
package com.lanvilor.prefs;

public interface ScrollState {
    int getPosition();

    boolean isAtEnd();
}
