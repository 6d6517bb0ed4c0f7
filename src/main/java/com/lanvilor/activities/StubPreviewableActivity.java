/*
 * A Previewable host with no preview. isPreviewable and isSearchExpanded return false, isReady
 * returns true, every method returning an object returns null, and the rest do nothing.
 * onSourceSelected keeps its default, which ends in the empty showTitle.
 */
package com.lanvilor.activities;

import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.lanvilor.core.ContentsCursor;

public class StubPreviewableActivity extends LockingActivity implements Previewable {

    @Override
    public boolean isPreviewable() {
        return false;
    }

    @Override
    public void setCallback(Callback2 callback) {
    }

    @Override
    public boolean isSearchExpanded() {
        return false;
    }

    @Override
    public void showDetails(String text) {
    }

    @Override
    public void showCursor(ContentsCursor cursor) {
    }

    @Override
    public void showCursorWithState(ContentsCursor cursor, Bundle args) {
    }

    @Override
    public void setFullscreen(boolean fullscreen) {
    }

    @Override
    public boolean isReady() {
        // Reporting ready lets callers that wait on isReady go ahead at once.
        return true;
    }

    @Override
    public void dismissProgress() {
    }

    @Override
    public ContentsCursor getCursor() {
        // Callers must handle a null cursor, since no content is ever shown here.
        return null;
    }

    @Override
    public void onCursorChanged() {
    }

    @Override
    public void clearSelection() {
    }

    @Override
    public Fragment getCurrentFragment() {
        // Both this and createFragment return null, so there is never a fragment to display or
        // swap.
        return null;
    }

    @Override
    public void setLoading(boolean showLoading) {
    }

    @Override
    public void showTitle(String title) {
    }

    @Override
    public Fragment createFragment(boolean baseOnly) {
        return null;
    }

    @Override
    public void showFragment(Fragment fragment) {
    }

    @Override
    public void updateUI() {
    }

    @Override
    public Toolbar getToolbar() {
        // getToolbar returns null even though the activity is a LockingActivity, so Previewable
        // callers cannot assume a toolbar.
        return null;
    }

    @Override
    public String getSubtitle() {
        return null;
    }

}
