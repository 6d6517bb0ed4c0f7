package dispatch;

import animation.BarAnimator;

import com.lanvilor.CloudActivity;

/**
 * Listener of the rating and referral bars. Kind 0: once a bar has been closed, CloudActivity
 * decides again which bar to show.
 */
public final class BarCallback implements BarAnimator.BarListener {
    public final Object target;
    public final int kind;

    public BarCallback(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void onActionSelected(BarAnimator animator) {
        switch (kind) {
            case 0:
            default:
                ((CloudActivity) target).updateBars();
                break;
        }
    }
}
