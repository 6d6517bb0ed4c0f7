package com.lanvilor.prefs;

/**
 * Supplies one String value on demand through a single no-argument get().
 */
public interface StringSource {

    String get();
}
