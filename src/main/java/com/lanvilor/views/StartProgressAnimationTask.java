/*
 * ActivityRunnable that, when run, starts the stored animation on the button's icon view; creating
 * the task has no effect until it is run.
 */
package com.lanvilor.views;

import android.app.Activity;
import android.view.animation.Animation;

import com.lanvilor.sdk.wrapper.utils.PackageUtils;

class StartProgressAnimationTask
        extends PackageUtils.ActivityRunnable {
    final ProgressActionButton button;
    final Animation animation;

    StartProgressAnimationTask(
            ProgressActionButton button, Activity activity,
            Animation animation
    ) {
        super(activity);
        this.button = button;
        this.animation = animation;
    }

    @Override
    public void run(Activity activity) {
        // start animation
        this.button.iconView.startAnimation(this.animation);
    }
}
