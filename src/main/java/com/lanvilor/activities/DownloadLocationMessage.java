/*
 * Deferred action bound to a target activity. When run, it records download_dir_shown in the
 * default preferences and shows a snackbar with the download location. The snackbar's settings
 * action runs FinishAfterSettingsRunnable. Texts come from the SearchActivity field, while the
 * container comes from the activity passed to run.
 */
package com.lanvilor.activities;

import android.app.Activity;
import android.view.ViewGroup;

import app.ui.SnackbarHelper;

import com.lanvilor.app.R;
import com.lanvilor.sdk.wrapper.utils.PackageUtils;

class DownloadLocationMessage extends PackageUtils.ActivityRunnable {
    final SearchActivity activity;
    final String downloadLocation;
    DownloadLocationMessage(SearchActivity activity, Activity target, String location) {
        super(target);
        this.activity = activity;
        this.downloadLocation = location;
    }

    @Override
    public void run(Activity activity) {
        // The activity passed in must be a BaseActivity, otherwise this cast throws
        // ClassCastException.
        ViewGroup contentContainer = ((BaseActivity)activity).getContentContainer();
        // With no container, nothing is shown and the flag stays unset, so the message can be
        // offered again later.
        if (contentContainer != null) {
            PackageUtils.getDefaultSharedPreferences().edit().putBoolean("download_dir_shown", true).apply();
            SnackbarHelper.getSharedInstance().show(
                    contentContainer,
                    this.activity.getResources().getString(R.string.download_location_message,
                            this.downloadLocation),
                    R.string.dialog_download_location_settings,
                    5000L,
                    new FinishAfterSettingsRunnable(this),
                    null);
        }
    }

}
