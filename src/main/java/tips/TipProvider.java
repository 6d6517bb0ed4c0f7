package tips;

import android.app.Activity;
import android.view.View;

/**
 * Supplies one tip to TipsManager, which calls shouldShow before createTip. A non-repeatable
 * provider is dropped once it has created a tip.
 */
public interface TipProvider {

    /**
     * Create actual tip to show.
     * May return {@code null} if cannot create needed Tip.
     */
    Tip createTip(Activity ctx);

    /**
     * Get the target view for the tip.
     */
    View anchorView(Activity fromActivity);

    /**
     * Check if this tip can be shown now.
     * Return {@code false} if some conditions are not satisfied or
     * it is not a right time to use the tip.
     */
    boolean shouldShow(Activity fromActivity);

    /**
     * If this method returned {@code true} then the tip is shown
     * each time its conditions are met (see {@link #shouldShow(Activity)}).
     * If it returns {@code false} then the tip is only shown once.
     */
    boolean isRepeatable();
}
