/*
 * Runnable that writes the stored license text into the license text view of the LicenseActivity
 * given at construction; the Activity handed to run is not used, and the superclass receives the
 * target activity.
 */
package com.lanvilor;

import android.app.Activity;

import com.lanvilor.sdk.wrapper.utils.PackageUtils;
import com.lanvilor.utils.ViewUtils;

class LicenseActivityTask extends PackageUtils.ActivityRunnable {

    final LicenseActivity activity;
    final String licenseText;

    LicenseActivityTask(LicenseActivity activity, Activity targetActivity, String licenseText) {
        super(targetActivity);
        this.activity = activity;
        this.licenseText = licenseText;
    }

    @Override
    public void run(final Activity activity) {
        ViewUtils.setText(this.activity.licenseText, licenseText);
    }

}
