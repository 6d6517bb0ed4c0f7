/*
 * Animation listener that sets the given view to GONE once the animation ends; start and repeat
 * events are ignored.
 */
package com.lanvilor.views;

import android.view.View;
import android.view.animation.Animation;

class HideOnAnimationEndListener
        implements Animation.AnimationListener {
    final View view;

    HideOnAnimationEndListener(
            final ToolbarWithActionMode toolbarWithActionMode, final View view
    ) {
        this.view = view;
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Hiding only at the end keeps the view on screen while it animates.
        this.view.setVisibility(View.GONE);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }
}
