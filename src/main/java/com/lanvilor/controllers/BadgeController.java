/*
 * Shows and hides a badge view with a looping pulse animation. Each setter changes one piece of
 * state and calls updateBadge only when the value actually changes. The animation keeps looping by
 * restarting itself when it ends, as long as a view is set and the badge is visible and animating;
 * the view may be set before or after the flags.
 */
package com.lanvilor.controllers;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.lanvilor.app.R;
import com.lanvilor.utils.ViewUtils;

public class BadgeController {
    private Animation badgeAnimation;
    private View badgeView;
    private boolean badgeVisible;
    private boolean badgeAnimating;

    public BadgeController(Context context) {
        badgeAnimation = AnimationUtils.loadAnimation(context, R.anim.pulse);
        badgeAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // A restart happens only while all three conditions still hold, so hiding the
                // badge, turning animation off or dropping the view ends the loop after the
                // current pulse.
                if(badgeView != null && badgeVisible && badgeAnimating) {
                    animation.reset();
                    animation.start();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    private void updateBadge() {
        if (badgeView == null) {
            return;
        }

        // Becoming visible always starts one pulse, even with animating off; an already visible
        // badge gets a pulse only if animating is on and no animation is attached.
        if(badgeVisible) {
            if(!ViewUtils.isVisible(badgeView)) {
                ViewUtils.setVisible(badgeView, true);
                badgeView.startAnimation(badgeAnimation);
            } else if(badgeAnimating && badgeView.getAnimation() == null) {
                badgeView.startAnimation(badgeAnimation);
            }
        } else {
            // Clearing the animation first stops any running pulse before the view is hidden.
            badgeView.clearAnimation();
            ViewUtils.setVisible(badgeView, false);
        }
    }

    /**
     * Turning animation off does not cancel a running pulse; it only prevents the next restart in
     * onAnimationEnd.
     */
    public void setBadgeAnimating(boolean animationEnabled) {
        if(this.badgeAnimating != animationEnabled) {
            this.badgeAnimating = animationEnabled;
            updateBadge();
        }
    }

    public void setBadgeView(View badgeView) {
        if(this.badgeView != badgeView) {
            this.badgeView = badgeView;
            updateBadge();
        }
    }

    public void setBadgeVisible(boolean visible) {
        if(this.badgeVisible != visible) {
            this.badgeVisible = visible;
            updateBadge();
        }
    }
}
