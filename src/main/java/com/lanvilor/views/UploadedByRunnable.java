/*
 * Writes the uploader line of a TrackInfoView on the UI thread, through the activity-bound
 * runnable that TrackInfoView.loadUploadedBy posts after its background lookup.
 */
package com.lanvilor.views;

import android.app.Activity;
import android.text.TextUtils;

import com.lanvilor.app.R;
import com.lanvilor.sdk.wrapper.utils.PackageUtils;
import com.lanvilor.utils.ViewUtils;

final class UploadedByRunnable extends PackageUtils.ActivityRunnable {
    private String uploaderName;
    private TrackInfoView infoView;

    UploadedByRunnable(TrackInfoView view, Activity activity, String name){
        super(activity);
        infoView = view;
        uploaderName = name;
    }

    @Override
    public void run(Activity activity) {
        // An empty name hides the line; otherwise the line shows the owner_uploaded label, a space
        // and the name.
        if (TextUtils.isEmpty(uploaderName)) {
            ViewUtils.setVisible(infoView.uploadedByView, false);
        } else {
            ViewUtils.setVisible(infoView.uploadedByView, true);
            ViewUtils.setText(infoView.uploadedByView,
                    infoView.getResources().getString(R.string.owner_uploaded) + " " + uploaderName);
        }
    }

}
