package com.lanvilor.activities;

public final class SplitActivityRunnable implements Runnable {
    public final PreviewableSplitActivity target;
    /**
     * Runs resetDetailsLayout on the PreviewableSplitActivity whose slide animation ended.
     */
    @Override public void run() {
        this.target.resetDetailsLayout();
    }

    public SplitActivityRunnable(PreviewableSplitActivity target) {
        this.target = target;
    }
}
