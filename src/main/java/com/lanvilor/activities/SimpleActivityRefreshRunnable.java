package com.lanvilor.activities;

public final class SimpleActivityRefreshRunnable implements Runnable {
    public final SimpleActivity target;
    @Override public void run() {
        // Delegates to onAuthenticationSucceeded on the SimpleActivity whose auth-success receiver fired.
        this.target.onAuthenticationSucceeded();
    }

    public SimpleActivityRefreshRunnable(SimpleActivity target) {
        this.target = target;
    }
}
