package com.lanvilor.activities;

public final class SimpleActivityStartRunnable implements Runnable {
    public final SimpleActivity.StartListener target;
    @Override public void run() {
        // Delegates to handleLoadFinished on the SimpleActivity that owns the listener.
        this.target.this$0.handleLoadFinished();
    }

    public SimpleActivityStartRunnable(SimpleActivity.StartListener target) {
        this.target = target;
    }
}
