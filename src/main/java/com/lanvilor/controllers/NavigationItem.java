/*
 * Wraps one Tab value for navigation. The base class returns -1 from getIndex and NONE from
 * fromInt, so the position constructor yields NONE unless a subclass overrides fromInt.
 */
package com.lanvilor.controllers;

public class NavigationItem {

    public enum Tab {
        NONE,
        MY_FILES,
        SHARED_WITH_ME,
        DOWNLOADED,
        CAMERA,
        FEED,
        SETTINGS,
        DRAWER_HEADER_IGNORED,
        MY_LIBRARY,
        READER_MY_LIBRARY,
        READER_SETTINGS
    }

    public Tab getTab() {
        return tab;
    }

    protected Tab tab = Tab.NONE;

    public NavigationItem(final Tab tab) {
        this.tab = tab;
    }

    public NavigationItem(int position) {
        tab = fromInt(position);
    }

    public int getIndex() {
        return -1;
    }

    public Tab fromInt(int position) {
        return Tab.NONE;
    }

    public boolean equal(Tab t) {
        return tab == t;
    }

    public boolean isSharedWithMe() {
        return tab == Tab.SHARED_WITH_ME;
    }
}
