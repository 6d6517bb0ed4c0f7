/*
 * Contract for the navigation UI that switches between NavigationItem tabs. Its nested listener
 * reports tab clicks, repeated taps on the selected tab and requests to refresh tab content.
 * Implementations are set up through init, with the activity and listener, and onInit, with a
 * default tab. They map tabs to indices and back, create NavigationItem instances, control
 * visibility and lifecycle, and receive options-menu and configuration events.
 */
package com.lanvilor.controllers;

import android.content.Context;
import android.content.res.Configuration;
import android.view.MenuItem;

import com.lanvilor.CloudActivity;
import com.lanvilor.provider.CloudContract;

public interface INavigationController {

    public interface INavigationControllerClickListener {
        void onNavItemClick(INavigationController navController, NavigationItem navItem);
        void onNavItemTapAgain(INavigationController navController, NavigationItem navItem);
        void onNeedUpdateTabContent(INavigationController navController);
    }

    void init(final CloudActivity context, INavigationControllerClickListener listener);
    void syncState();
    void onInit(Context context, NavigationItem.Tab defaultTab);
    void onNeedUpdateTabContent(Context context);
    void updateUI();

    void show();
    void close();
    void destroy();

    void animateFeed();

    void setVisible(boolean visible);

    NavigationItem.Tab getSelectedNavigationTab();
    void setTabSelected(final NavigationItem.Tab tab);
    int getTabSelectedIndex();
    void setTabSelected(final NavigationItem.Tab tab, boolean journively);

    NavigationItem createNavigationItemExtension();

    NavigationItem createNavigationItemExtension(int index);

    NavigationItem createNavigationItemExtension(final NavigationItem.Tab tab);

    int getNavigationTabIndex(final NavigationItem.Tab tab);

    NavigationItem.Tab getNavigationTab(int index);

    /**
     * Chooses the folder content type from a root folder source id and its start flag.
     */
    CloudContract.FolderContentType getFolderContentType(
            final String rootFolderSourceId, final boolean rootFolderStartType);

    boolean isShow();

    boolean allowNavigationShow();

    boolean mustHaveSearchButton(NavigationItem.Tab navItemTab);

    boolean isSharedWithMeTab(NavigationItem.Tab tab);

    int getDefaultNavigationTabIndex();

    boolean onOptionsItemSelected(MenuItem item);

    void onConfigurationChanged(Configuration newConfig);
}
