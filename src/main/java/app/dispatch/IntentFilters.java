package app.dispatch;

import android.content.IntentFilter;

/**
 * Intent filter factory for receivers whose actions are added after construction.
 */
public final class IntentFilters {

    private IntentFilters() {
    }

    public static IntentFilter newIntentFilter() {
        return new IntentFilter();
    }
}
