/*
 * UI-thread step that turns counts of active and total downloads into showing, updating or hiding
 * the host's cancellable progress bar; cancelling the bar goes to the downloading fragment's
 * listener.
 */
package com.lanvilor.fragments;

import androidx.fragment.app.Fragment;

import com.lanvilor.CloudActivity;
import com.lanvilor.sdk.wrapper.utils.PackageUtils;
import com.lanvilor.views.CancellableProgressBar;
import com.lanvilor.views.items.ProgressStates;

class ProgressCallback extends PackageUtils.FragmentRunnable {
    final DownloadingFragment fragment;
    final int progress;
    final int total;

    ProgressCallback(DownloadingFragment downloadingFragment, Fragment that, int activeDownloads,
                     int downloads) {
        super(that);
        this.fragment = downloadingFragment;
        this.progress = activeDownloads;
        this.total = downloads;
    }

    @Override
    public void onFragmentReady(Fragment that) {
        CloudActivity activity = (CloudActivity) that.getActivity();
        // The bar shows only while some downloads are active but not all. Example: 2 active of 5
        // sets the value (5, 2), while 0 active, or 3 active of 3, hides the bar.
        if (progress > 0 && total != progress) {
            CancellableProgressBar progressBar = ProgressStates.showProgressBar(activity, fragment.progressListener);
            if (progressBar != null) {
                progressBar.setProgressValue(total, progress);
            }
        } else {
            ProgressStates.hideProgressBar(activity);
        }
    }
}
