/*
 * Contract for objects that report whether they can be removed.
 */
package com.lanvilor.prefs;

public interface RemovableFlag {
    boolean isRemovable();
}
