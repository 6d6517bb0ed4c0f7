package animation;

import android.view.View;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.ObjectAnimator;

/**
 * Fades a view to a target alpha. The view is made visible for the animation.
 */
public final class AlphaAnimator {
    private AlphaAnimator() {
    }

    /**
     * When the fade ends the view gets visibilityAtEnd, e.g. View.INVISIBLE after fading out.
     */
    public static void animateAlpha(final View view, float alpha, long duration, final int visibilityAtEnd) {
        animateAlphaWithListener(view, alpha, duration, new AnimationEndListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                view.setVisibility(visibilityAtEnd);
            }
        });
    }

    /**
     * A null listener just fades.
     */
    public static void animateAlphaWithListener(View view, float alpha, long duration, AnimatorListenerAdapter listener) {
        view.setVisibility(View.VISIBLE);
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "alpha", alpha);
        animator.setDuration(duration);
        if (listener != null) {
            animator.addListener(listener);
        }
        animator.start();
    }
}
