package com.lanvilor.activities;

public final class SimpleActivityRefreshRunnable implements Runnable {
    public final SimpleActivity.RefreshListener target;
    @Override public void run() {
        // Delegates to handleRefreshFinished on the SimpleActivity that owns the listener.
        this.target.this$0.handleRefreshFinished();
    }

    public SimpleActivityRefreshRunnable(SimpleActivity.RefreshListener target) {
        this.target = target;
    }
}
