/*
 * Clears the selection of the activity passed to run when it is Previewable; other activities are
 * left unchanged, and the list fragment passed to the constructor is not stored.
 */
package com.lanvilor;

import android.app.Activity;

import com.lanvilor.activities.Previewable;
import com.lanvilor.sdk.wrapper.utils.PackageUtils;

class ShowActivityCallback extends PackageUtils.ActivityRunnable {

    ShowActivityCallback(FileListFragment listFragment, Activity activity) {
        super(activity);
    }

    @Override
    public void run(Activity activity) {
        if (activity instanceof Previewable) {
            ((Previewable) activity).clearSelection();
        }
    }
}
