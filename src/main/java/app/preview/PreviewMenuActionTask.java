package app.preview;

import androidx.fragment.app.FragmentActivity;

import com.lanvilor.core.ContentsCursor;
import com.lanvilor.logic.ContentsLogic;
import com.lanvilor.utils.ViewUtils;

/**
 * Runs a preview menu action on a copy of the previewed item, while the fragment's activity is
 * alive.
 */
final class PreviewMenuActionTask implements Runnable {
    private final PreviewFragment fragment;
    private final ContentsCursor cursor;
    private final int itemId;

    PreviewMenuActionTask(PreviewFragment fragment, ContentsCursor cursor, int itemId) {
        this.fragment = fragment;
        this.cursor = cursor;
        this.itemId = itemId;
    }

    @Override
    public void run() {
        FragmentActivity activity = fragment.getActivity();
        if (ViewUtils.isActivityAlive(activity)) {
            ContentsLogic.getInstance().handleMenuItem(activity, itemId, cursor);
        }
    }
}
