/*
 * Shared animation interpolators plus plain float and int interpolation helpers; mapClamped and
 * the color evaluator both build on lerp, which does no clamping of its own.
 */
package app.anim;

import android.animation.TimeInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import androidx.interpolator.view.animation.FastOutLinearInInterpolator;
import androidx.interpolator.view.animation.LinearOutSlowInInterpolator;
import androidx.interpolator.view.animation.FastOutSlowInInterpolator;

public class AnimationUtils2 {

    public static final TimeInterpolator LINEAR_INTERPOLATOR = new LinearInterpolator();
    public static final TimeInterpolator FAST_OUT_SLOW_IN_INTERPOLATOR = new FastOutSlowInInterpolator();
    public static final TimeInterpolator FAST_OUT_LINEAR_IN_INTERPOLATOR = new FastOutLinearInInterpolator();
    public static final TimeInterpolator LINEAR_OUT_SLOW_IN_INTERPOLATOR = new LinearOutSlowInInterpolator();
    public static final TimeInterpolator DECELERATE_INTERPOLATOR = new DecelerateInterpolator();

    /**
     * Maps fraction from the window startFraction..endFraction onto startValue..endValue and holds
     * the end values outside it; e.g. 0 to 100 over 0.2..0.6 at fraction 0.4 gives lerp at 0.5, so
     * 50. Assumes endFraction is greater than startFraction.
     */
    public static float mapClamped(float startValue, float endValue, float startFraction, float endFraction, float fraction) {
        return fraction < startFraction ? startValue : (fraction > endFraction ? endValue : lerp(startValue, endValue, (fraction - startFraction) / (endFraction - startFraction)));
    }

    /**
     * Math.round is applied to the scaled difference, so 0 to 10 at 0.25 gives 3, because 2.5
     * rounds up.
     */
    public static int lerpInt(int startValue, int endValue, float fraction) {
        return startValue + Math.round((float)(endValue - startValue) * fraction);
    }

    /**
     * Fractions outside 0..1 extrapolate, e.g. 0 to 10 at 1.5 gives 15.
     */
    public static float lerp(float startValue, float endValue, float fraction) {
        return startValue + fraction * (endValue - startValue);
    }


}
