package anim;

import android.view.animation.Animation;

/**
 * Animation listener that remembers the object the animation was started for; subclasses act
 * when it ends.
 */
public abstract class TargetAnimationListener implements Animation.AnimationListener {

    private final Object target;

    protected TargetAnimationListener(Object target) {
        this.target = target;
    }

    public Object getTarget() {
        return target;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
