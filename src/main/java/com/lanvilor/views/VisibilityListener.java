/*
 * Callbacks for show and hide changes, with visibility and completion flags.
 */
package com.lanvilor.views;

public interface VisibilityListener {
    void onShowStateChanged(boolean isVisible, boolean isCompleted);
    void onHideStateChanged(boolean isVisible, boolean isCompleted);
}
