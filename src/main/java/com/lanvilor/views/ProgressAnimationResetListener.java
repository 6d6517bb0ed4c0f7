/*
 * When an animation ends, clears the button's animating flag and, if resetWhenDone is set, hands a
 * ResetProgressTask to PackageUtils.runInUIThread with 500L, which puts the button back to its
 * default state.
 */
package com.lanvilor.views;

import android.view.animation.Animation;

import anim.TargetAnimationListener;

import com.lanvilor.sdk.wrapper.utils.PackageUtils;
import com.lanvilor.utils.ViewUtils;

class ProgressAnimationResetListener
        extends TargetAnimationListener {
    final ProgressActionButton button;
    final boolean resetWhenDone;

    ProgressAnimationResetListener(
            ProgressActionButton button,
            Object owner,
            boolean resetWhenDone
    ) {
        super(owner);
        this.button = button;
        this.resetWhenDone = resetWhenDone;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // reset states
        this.button.animating.set(false);
        if (this.resetWhenDone) {
            PackageUtils.runInUIThread(
                    new ResetProgressTask(
                            this.button, ViewUtils.getActivity(this.button),
                            this.button.defaultState
                    ), 500L
            );
        }
    }
}
