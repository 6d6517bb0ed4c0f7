/*
 * Fades one view in or out with its ViewPropertyAnimator and then tells an optional BarListener,
 * or switches a group of views together under a Fade transition. Each static entry point builds a
 * one-use BarAnimator that holds the view, the direction and the listener, and start picks the
 * path.
 */
package animation;

import android.transition.Fade;
import android.transition.TransitionManager;
import android.view.View;
import android.view.ViewGroup;

/**
 * Fades bars and other views in or out. A listener, when given, is called with the animator once
 * the view has reached its new visibility.
 */
public class BarAnimator {

    /**
     * Called when the animation of a bar has finished.
     */
    public interface BarListener {
        void onActionSelected(BarAnimator animator);
    }

    private final View view;
    private final boolean show;
    private final BarListener listener;

    private BarAnimator(View view, boolean show, BarListener listener) {
        this.view = view;
        this.show = show;
        this.listener = listener;
    }

    private void start(long duration) {
        // With no view there is nothing to animate, so the listener is called at once on the
        // caller's thread.
        if (view == null) {
            finish();
            return;
        }
        // Stops any fade still running on this view, so two fades do not pull alpha in opposite
        // directions.
        view.animate().cancel();
        if (show) {
            // An already visible view keeps its current alpha, so a half-faded view resumes from
            // there.
            if (view.getVisibility() != View.VISIBLE) {
                view.setAlpha(0f);
                view.setVisibility(View.VISIBLE);
            }
            view.animate().alpha(1f).setDuration(duration).withEndAction(this::finish).start();
        } else {
            view.animate().alpha(0f).setDuration(duration).withEndAction(() -> {
                // Once faded out, the view is set to GONE and its alpha goes back to 1, so a later
                // plain setVisibility(VISIBLE) shows it opaque.
                view.setVisibility(View.GONE);
                view.setAlpha(1f);
                finish();
            }).start();
        }
    }

    private void finish() {
        if (listener != null) {
            listener.onActionSelected(this);
        }
    }

    public static void animateVisibility(View view, boolean show, long duration) {
        new BarAnimator(view, show, null).start(duration);
    }

    public static void animateVisibilityWithListener(View view, boolean show, long duration, BarListener listener) {
        new BarAnimator(view, show, listener).start(duration);
    }

    public static void animateVisibilityThen(View view, boolean show, long duration, BarListener listener) {
        new BarAnimator(view, show, listener).start(duration);
    }

    public static void animateBar(View view, boolean show, long duration, BarListener listener) {
        new BarAnimator(view, show, listener).start(duration);
    }

    /**
     * Shows or hides all the views together, fading them inside the container.
     */
    public static void animateVisibility(View[] views, boolean show, long duration, ViewGroup container) {
        // The transition has to begin before the visibility changes below so that the Fade
        // animates them; no listener is called on this path.
        if (container != null) {
            Fade fade = new Fade();
            fade.setDuration(duration);
            TransitionManager.beginDelayedTransition(container, fade);
        }
        if (views != null) {
            for (View v : views) {
                if (v != null) {
                    v.setVisibility(show ? View.VISIBLE : View.GONE);
                }
            }
        }
    }
}
