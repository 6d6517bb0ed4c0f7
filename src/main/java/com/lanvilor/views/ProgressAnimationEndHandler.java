/*
 * When an animation ends on the button's icon view, applies the stored state value to the button
 * and, if the button is still shown, restarts the stored animation on the icon, so the animation
 * loops until the button is no longer shown.
 */
package com.lanvilor.views;

import android.view.animation.Animation;

import anim.TargetAnimationListener;

import com.lanvilor.utils.ViewUtils;

class ProgressAnimationEndHandler
        extends TargetAnimationListener {
    final ProgressActionButton button;
    final int value;
    final Animation animation;

    ProgressAnimationEndHandler(
            ProgressActionButton button,
            Object owner,
            int value,
            Animation animation
    ) {
        super(owner);
        this.button = button;
        this.value = value;
        this.animation = animation;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        if (getTarget() == this.button.iconView) {
            this.button.applyState(this.value);

            // run the animation again while the button is shown
            if (ViewUtils.isShown(this.button)) {
                this.button.iconView.startAnimation(this.animation);
            }
        }
    }
}
