/*
 * Sends every touch on the tip popup to Tip.dismissIfExpired and returns true, so the popup's
 * content views never receive the touch.
 */
package tips;

import android.view.MotionEvent;
import android.view.View;

/**
 * Tip dismissal on touch event.
 */
public final class TipTouchListener implements View.OnTouchListener {

    public final Tip tip;

    public TipTouchListener(Tip tip) {
        this.tip = tip;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        Tip.dismissIfExpired(tip, v, event);
        return true;
    }
}
