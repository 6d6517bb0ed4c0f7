/*
 * An Animation that moves a view's layout height in a straight line from startHeight to
 * targetHeight, setting the layout params and requesting layout on each frame.
 */
package com.lanvilor.app;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

class HeightAnimation extends Animation {
    final View view;
    final int targetHeight;
    final int startHeight;

    HeightAnimation(TutorialFragment fragment, View view, int targetHeight, int startHeight) {
        this.view = view;
        this.targetHeight = targetHeight;
        this.startHeight = startHeight;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // For example, start 100 px, target 200 px and time 0.25 give 125. At time 1.0 the exact
        // target is used, so the int truncation cannot leave the view a pixel short.
        int newHeight = interpolatedTime == 1.0f ?
                targetHeight :
                (int) ((targetHeight - startHeight) * interpolatedTime) + startHeight;
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        layoutParams.height = newHeight;
        view.requestLayout();
    }

    @Override
    public boolean willChangeBounds() {
        // Tells the framework that the view's bounds change during the animation.
        return true;
    }
}
