package com.lanvilor.activities;

public final class SplitActivityRunnable implements Runnable {
    public final PreviewableSplitActivity.ResetListener target;
    /**
     * Runs handleReset on the PreviewableSplitActivity that encloses the listener.
     */
    @Override public void run() {
        this.target.this$0.handleReset();
    }

    public SplitActivityRunnable(PreviewableSplitActivity.ResetListener target) {
        this.target = target;
    }
}
