/*
 * ActivityRunnable that applies a state to the button through applyState: the button's
 * defaultState when useDefault is true, otherwise the stored progress.
 */
package com.lanvilor.views;

import android.app.Activity;

import com.lanvilor.sdk.wrapper.utils.PackageUtils;

class SetProgressTask
        extends PackageUtils.ActivityRunnable {
    final ProgressActionButton button;
    final boolean useDefault;
    final int progress;

    SetProgressTask(
            ProgressActionButton button, Activity activity,
            boolean useDefault, int progress
    ) {
        super(activity);
        this.button = button;
        this.useDefault = useDefault;
        this.progress = progress;
    }

    @Override
    public void run(Activity activity) {
        this.button.applyState(
                this.useDefault ? this.button.defaultState : this.progress
        );
    }
}
