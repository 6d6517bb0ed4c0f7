/*
 * Runs the second navigation controller's init for the tab at tabIndex, passing the application
 * context, and then clears the activity's pendingRunnable field.
 */
package com.lanvilor;

public final class NavigationInitRunnable implements Runnable {
    public final CloudActivity activity;
    public final int tabIndex;

    public NavigationInitRunnable(CloudActivity activity, int tabIndex) {
        this.activity = activity;
        this.tabIndex = tabIndex;
    }

    @Override
    public void run() {
        activity.getNavController2().onInit(
                activity.getApplicationContext(),
                activity.getNavController2().getNavigationTab(tabIndex));
        activity.pendingRunnable = null;
    }
}
