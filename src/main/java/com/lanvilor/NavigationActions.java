package com.lanvilor;

/**
 * Navigation requests a screen sends to its hosting activity.
 */
public final class NavigationActions {

    private NavigationActions() {
    }

    public interface Listener {
        void navigateBack();

        void showSharedWithMe(String folderId);
    }
}
