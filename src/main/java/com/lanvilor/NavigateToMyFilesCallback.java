/*
 * Switches the host CloudActivity to the My Files tab and then shows folderId in that tab; run
 * ignores the Activity it receives and uses the stored cloudActivity instead.
 */
package com.lanvilor;

import android.app.Activity;

import com.lanvilor.controllers.NavigationItem;
import com.lanvilor.sdk.wrapper.utils.PackageUtils;

class NavigateToMyFilesCallback extends PackageUtils.ActivityRunnable {

    final CloudActivity cloudActivity;
    final String folderId;

    NavigateToMyFilesCallback(CloudActivity cloudActivity, Activity activity, String folderId) {
        super(activity);

        this.cloudActivity = cloudActivity;
        this.folderId = folderId;
    }

    @Override
    public void run(Activity activityIn) {
        cloudActivity.selectTab(NavigationItem.Tab.MY_FILES);
        cloudActivity.showFolder(folderId, NavigationItem.Tab.MY_FILES);
    }
}
