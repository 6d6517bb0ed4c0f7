package app.dispatch;

import com.nineoldandroids.animation.ValueAnimator;
import android.view.View;

/**
 * Applies each animated colour value as the view's background colour.
 */
public final class BackgroundColorUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    private final View view;

    public BackgroundColorUpdateListener(View view) {
        this.view = view;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        view.setBackgroundColor((Integer) animation.getAnimatedValue());
    }
}
