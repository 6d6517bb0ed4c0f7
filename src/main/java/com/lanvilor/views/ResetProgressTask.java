/*
 * ActivityRunnable that, when run, sets the button to the stored value through setState with false
 * as the second argument.
 */
package com.lanvilor.views;

import android.app.Activity;

import com.lanvilor.sdk.wrapper.utils.PackageUtils;

class ResetProgressTask
        extends PackageUtils.ActivityRunnable {
    final ProgressActionButton button;
    final int value;

    ResetProgressTask(
            ProgressActionButton button, Activity activity, int value
    ) {
        super(activity);
        this.button = button;
        this.value = value;
    }

    @Override
    public void run(Activity activity) {
        this.button.setState(this.value, false);
    }
}
