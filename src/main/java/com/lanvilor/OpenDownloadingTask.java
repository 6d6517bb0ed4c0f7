/*
 * Posted to the UI thread by CloudActivity's showLoading and download handling; when run it calls
 * onCursorChanged and shows the downloading list (view type DOWNLOADING) as master fragment.
 */
package com.lanvilor;

import android.app.Activity;

import com.lanvilor.fragments.DownloadingFragment;
import com.lanvilor.fragments.DownloadingItemsFragment;
import com.lanvilor.sdk.wrapper.utils.PackageUtils;

class OpenDownloadingTask extends PackageUtils.ActivityRunnable {

    final CloudActivity owner;

    /**
     * Callers pass the same CloudActivity as owner and activity.
     */
    OpenDownloadingTask(CloudActivity owner, Activity activity) {
        super(activity);
        this.owner = owner;
    }

    @Override
    public void run(Activity activity) {
        owner.onCursorChanged();
        CloudActivity cloudActivity = owner;
        int defaultValue = DownloadingItemsFragment.DEFAULT_VALUE;
        DownloadingItemsFragment.DownloadingFragmentBuilder builder = new DownloadingItemsFragment.DownloadingFragmentBuilder();
        builder.setViewType(DownloadingFragment.ViewType.DOWNLOADING);
        cloudActivity.showMasterFragment(builder.build(), true);
    }
}
