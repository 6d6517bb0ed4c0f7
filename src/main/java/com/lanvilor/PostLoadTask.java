package com.lanvilor;

import android.app.Activity;

/**
 * Runs on the UI thread after a folder listing has loaded: CloudActivity decides again which bar
 * to show above the list.
 */
final class PostLoadTask implements Runnable {
    private final FileListFragment fragment;
    private final Activity activity;

    PostLoadTask(FileListFragment fragment, Activity activity) {
        this.fragment = fragment;
        this.activity = activity;
    }

    @Override
    public void run() {
        if (activity instanceof CloudActivity && !activity.isFinishing()) {
            ((CloudActivity) activity).updateBars();
        }
    }
}
