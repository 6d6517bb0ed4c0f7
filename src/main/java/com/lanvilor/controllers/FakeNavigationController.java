/*
 * Stands in where no navigation UI is wanted. Most methods do nothing or return false, 0 or null,
 * so navigation never shows, the selected tab is null and every index is 0. Only
 * getFolderContentType does real work, picking a folder content type from the deep-scan flag.
 */
package com.lanvilor.controllers;

import android.content.Context;
import android.content.res.Configuration;
import android.view.MenuItem;

import com.lanvilor.CloudActivity;
import com.lanvilor.controllers.NavigationItem.Tab;
import com.lanvilor.provider.CloudContract;

public class FakeNavigationController implements INavigationController {

    @Override
    public void init(final CloudActivity activity, final INavigationControllerClickListener listener) {

    }

    @Override
    public void syncState() {
    }

    /**
     * Both this and isShow() return false, so callers never see navigation as showable or open.
     */
    @Override
    public boolean allowNavigationShow() {
        return false;
    }

    @Override
    public void show() {
    }

    @Override
    public void close() {
    }

    @Override
    public void setVisible(final boolean needHome) {
    }

    @Override
    public boolean isShow() {
        return false;
    }

    @Override
    public void setTabSelected(Tab tab) {
    }

    @Override
    public void setTabSelected(Tab tab, boolean selectedFromFeed) {
    }

    /**
     * Null here, so callers must cope with having no selected tab.
     */
    @Override
    public Tab getSelectedNavigationTab() {
        return null;
    }

    /**
     * Every index lookup in this class returns 0, whatever tab or position is passed.
     */
    @Override
    public int getTabSelectedIndex() {
        return 0;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    }

    @Override
    public int getDefaultNavigationTabIndex() {
        return 0;
    }

    @Override
    public void onInit(Context context, Tab tab) {
    }

    @Override
    public void destroy() {
    }

    @Override
    public boolean mustHaveSearchButton(Tab tab) {
        return false;
    }

    /**
     * All three extension factories return null, so no extra navigation item is ever created.
     */
    @Override
    public NavigationItem createNavigationItemExtension(Tab tab) {
        return null;
    }

    @Override
    public NavigationItem createNavigationItemExtension(int tabNumber) {
        return null;
    }

    @Override
    public NavigationItem createNavigationItemExtension() {
        return null;
    }

    @Override
    public Tab getNavigationTab(int position) {
        return null;
    }

    @Override
    public int getNavigationTabIndex(Tab tab) {
        return 0;
    }

    /**
     * Returning false leaves the menu item unconsumed, so normal menu handling goes on.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return false;
    }

    @Override
    public boolean isSharedWithMeTab(Tab selectedTab) {
        return false;
    }

    @Override
    public void onNeedUpdateTabContent(Context context) {
    }

    @Override
    public void updateUI() {

    }

    @Override
    public void animateFeed() {
    }

    /**
     * For example, true gives FOLDERS_ONLY and false gives ALL; the folder id is not used.
     */
    @Override
    public CloudContract.FolderContentType getFolderContentType(String folderId, boolean isDeepFolderScanAvailable) {
        return isDeepFolderScanAvailable ? CloudContract.FolderContentType.FOLDERS_ONLY : CloudContract.FolderContentType.ALL;
    }
}
