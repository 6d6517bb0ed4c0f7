/*
 * Contract for an object exposing a first and a second string.
 */
package com.lanvilor.prefs;

public interface NamePair {
    String getFirst();

    String getSecond();
}
