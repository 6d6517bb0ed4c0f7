/*
 * Shows a share chooser for one cursor row's name and file URL when run, so it can be posted to
 * run later. If the activity is already finishing by then, nothing is shown.
 */
package com.lanvilor.logic;

import androidx.fragment.app.FragmentActivity;

import com.lanvilor.core.ContentsCursor;
import com.lanvilor.core.ShareUtils;

/**
 * Offers the link of one file to the apps that share text.
 */
final class ShareTask implements Runnable {
    private final ContentsManager manager;
    private final FragmentActivity activity;
    private final ContentsCursor cursor;

    ShareTask(ContentsManager manager, FragmentActivity activity, ContentsCursor cursor) {
        this.manager = manager;
        this.activity = activity;
        this.cursor = cursor;
    }

    @Override
    public void run() {
        if (!activity.isFinishing()) {
            ShareUtils.showShareChooser(activity, cursor.getName(), cursor.getFileUrl(), null, true);
        }
    }
}
