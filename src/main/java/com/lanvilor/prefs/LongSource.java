/*
 * Supplies one long value on demand through a single no-argument get().
 */
package com.lanvilor.prefs;

public interface LongSource {

    long get();
}
