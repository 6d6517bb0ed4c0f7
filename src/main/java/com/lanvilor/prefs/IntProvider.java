/*
 * Contract for anything that supplies a single int value.
 */
package com.lanvilor.prefs;

public interface IntProvider {
    int getValue();
}
