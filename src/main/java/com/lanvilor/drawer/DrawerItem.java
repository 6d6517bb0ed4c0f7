package com.lanvilor.drawer;

/**
 * One entry of the navigation drawer: its title and the icons for the normal and the selected
 * state.
 */
public class DrawerItem {

    private final String title;
    private final int icon;
    private final int activeIcon;

    public DrawerItem(String title, int icon, int activeIcon) {
        this.title = title;
        this.icon = icon;
        this.activeIcon = activeIcon;
    }

    public String getTitle() {
        return title;
    }

    public int getIcon() {
        return icon;
    }

    public int getActiveIcon() {
        return activeIcon;
    }
}
