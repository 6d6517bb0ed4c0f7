/*
 * Supplies one boolean value on demand through a single no-argument get().
 */
package com.lanvilor.prefs;

public interface BooleanSource {

    boolean get();
}
