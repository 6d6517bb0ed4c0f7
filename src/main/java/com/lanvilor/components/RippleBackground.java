/*
 * Adds three equally sized circle views at the centre of the layout and builds one AnimatorSet
 * that grows each from 1x to 6x while fading it to transparent over three seconds, repeating
 * forever. Each circle's animators start a third of the period after the previous circle's, which
 * staggers the waves. The start and stop methods switch the circles' visibility along with the
 * set, and a flag makes repeated calls do nothing.
 */
package com.lanvilor.components;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Background of expanding, fading circles around its centre, started and stopped on request.
 */
public class RippleBackground extends RelativeLayout {
    private static final int RIPPLE_COUNT = 3;
    private static final long DURATION = 3000L;
    private static final float SCALE = 6.0f;
    private static final int COLOR = 0x400288D1;

    private final List<View> rippleViews = new ArrayList<>();
    private AnimatorSet animatorSet;
    private boolean animationRunning;

    public RippleBackground(Context context) {
        this(context, null);
    }

    public RippleBackground(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RippleBackground(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // 32 dp in pixels: at density 2.0 the circles are 64 px, growing to 384 px at full scale.
        int size = (int) (32 * context.getResources().getDisplayMetrics().density);
        List<Animator> animators = new ArrayList<>();
        // 3000 / 3 = 1000 ms, giving start delays of 0, 1000 and 2000 ms.
        long delay = DURATION / RIPPLE_COUNT;
        for (int i = 0; i < RIPPLE_COUNT; i++) {
            View ripple = new RippleView(context);
            LayoutParams params = new LayoutParams(size, size);
            params.addRule(CENTER_IN_PARENT, TRUE);
            addView(ripple, params);
            // Hidden until startRippleAnimation, so the circles do not show at rest.
            ripple.setVisibility(INVISIBLE);
            rippleViews.add(ripple);
            // Both axes get the same animation, so each circle stays round while it grows.
            for (String property : new String[]{"scaleX", "scaleY"}) {
                ObjectAnimator scale = ObjectAnimator.ofFloat(ripple, property, 1.0f, SCALE);
                scale.setRepeatCount(ValueAnimator.INFINITE);
                scale.setRepeatMode(ValueAnimator.RESTART);
                // The start delay applies only to the first run and each repeat restarts at once,
                // so the circles stay a third of a period apart.
                scale.setStartDelay(i * delay);
                scale.setDuration(DURATION);
                animators.add(scale);
            }
            ObjectAnimator alpha = ObjectAnimator.ofFloat(ripple, "alpha", 1.0f, 0f);
            alpha.setRepeatCount(ValueAnimator.INFINITE);
            alpha.setRepeatMode(ValueAnimator.RESTART);
            alpha.setStartDelay(i * delay);
            alpha.setDuration(DURATION);
            animators.add(alpha);
        }
        animatorSet = new AnimatorSet();
        // The interpolator set on the AnimatorSet is applied to every child animator.
        animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
        animatorSet.playTogether(animators);
    }

    public void startRippleAnimation() {
        if (!animationRunning) {
            for (View ripple : rippleViews) {
                ripple.setVisibility(VISIBLE);
            }
            animatorSet.start();
            animationRunning = true;
        }
    }

    public void stopRippleAnimation() {
        if (animationRunning) {
            // end() moves each animator to its final value before the circles are hidden; the next
            // start begins again from the start values.
            animatorSet.end();
            for (View ripple : rippleViews) {
                ripple.setVisibility(INVISIBLE);
            }
            animationRunning = false;
        }
    }

    public boolean isRippleAnimationRunning() {
        return animationRunning;
    }

    private static final class RippleView extends View {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        RippleView(Context context) {
            super(context);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(COLOR);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // Half the shorter side; drawing at (radius, radius) centres the circle in the square
            // views made here.
            float radius = Math.min(getWidth(), getHeight()) / 2f;
            canvas.drawCircle(radius, radius, radius, paint);
        }
    }
}
