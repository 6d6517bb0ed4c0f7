/*
 * Contract for objects that report whether they are selected.
 */
package com.lanvilor.prefs;

public interface EnabledFlag {
    boolean isSelected();
}
