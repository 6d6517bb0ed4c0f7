/*
 * Supplies one int value on demand through a single no-argument get().
 */
package com.lanvilor.prefs;

public interface IntSource {

    int get();
}
