package com.lanvilor.activities;

public final class SimpleActivityStartRunnable implements Runnable {
    public final SimpleActivity target;
    @Override public void run() {
        // Delegates to onAuthenticationFailed on the SimpleActivity whose auth-failure receiver fired.
        this.target.onAuthenticationFailed();
    }

    public SimpleActivityStartRunnable(SimpleActivity target) {
        this.target = target;
    }
}
