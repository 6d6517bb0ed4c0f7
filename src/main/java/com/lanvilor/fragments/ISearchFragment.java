/*
 * Contract for a contents list host that accepts search queries, can switch between list and grid
 * view modes, and can hide its menu.
 */
package com.lanvilor.fragments;

import app.preview.ContentsListHost;

public interface ISearchFragment extends ContentsListHost {
    interface ViewModeProvider {
        ViewMode getViewMode();
    }

    enum ViewMode {
        UNDEFINED, LIST, GRID
    }

    void setViewMode(ViewMode viewMode);

    void hideMenu();

    void search(String query);
}
