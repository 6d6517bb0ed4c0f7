package app.preview;

import android.app.Activity;

import com.lanvilor.activities.Previewable;
import com.lanvilor.core.ContentsCursor;
import com.lanvilor.utils.ViewUtils;

/**
 * Shows the given item in the host's preview, while the activity is alive and the fragment is
 * still added. position is the item's place in the list it was opened from.
 */
final class OpenPreviewRunnable implements Runnable {
    private final PreviewFragment fragment;
    private final Activity activity;
    private final ContentsCursor cursor;
    private final int position;

    OpenPreviewRunnable(PreviewFragment fragment, Activity activity, ContentsCursor cursor, int position) {
        this.fragment = fragment;
        this.activity = activity;
        this.cursor = cursor;
        this.position = position;
    }

    @Override
    public void run() {
        if (ViewUtils.isActivityAlive(activity) && fragment.isAdded() && activity instanceof Previewable) {
            ((Previewable) activity).showCursor(cursor);
        }
    }
}
