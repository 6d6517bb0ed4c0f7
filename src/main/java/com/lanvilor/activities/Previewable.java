/*
 * Contract between a host activity and its preview pages. It covers the toolbar, cursor display,
 * fullscreen and loading state, selection, and fragment creation and display. Callback2 carries
 * the accept, decline and dismiss outcomes registered through setCallback. StubPreviewableActivity
 * implements every member as a no-op or a fixed value.
 */
package com.lanvilor.activities;

import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.lanvilor.core.ContentsCursor;

public interface Previewable {
    Toolbar getToolbar();

    String getSubtitle();

    void setCallback(Callback2 callback);

    boolean isSearchExpanded();

    boolean isPreviewable();

    void showDetails(String text);

    void showCursor(ContentsCursor cursor);

    void showCursorWithState(ContentsCursor cursor, Bundle state);

    void setFullscreen(boolean fullscreen);

    boolean isReady();

    void dismissProgress();

    ContentsCursor getCursor();

    void onCursorChanged();

    void clearSelection();

    Fragment getCurrentFragment();

    void setLoading(boolean loading);

    void showTitle(String title);

    /**
     * A preview page now shows sourceId: it is selected in the master list, as showTitle does.
     */
    default void onSourceSelected(String sourceId) {
        // Because this default only forwards to showTitle, an implementor that overrides showTitle
        // changes this behaviour as well.
        showTitle(sourceId);
    }

    Fragment createFragment(boolean baseOnly);

    void showFragment(Fragment fragment);

    void updateUI();

    interface Callback2 {
        void onAccept();

        void onDecline();

        void onDismiss();
    }
}
