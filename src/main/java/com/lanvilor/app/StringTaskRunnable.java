/*
 * Runs one task with its string argument: type 0 opens the tutorial, and any other type fetches an
 * entry through CloudSyncAdapter.
 */
package com.lanvilor.app;

import app.sync.CloudSyncAdapter;

public final class StringTaskRunnable implements Runnable {
    public final int taskType;
    public final String argument;

    public StringTaskRunnable(String argument, int taskType) {
        this.taskType = taskType;
        this.argument = argument;
    }

    @Override
    public final void run() {
        // For example, type 1 and type -5 both fetch.
        switch (this.taskType) {
            case 0:
                TutorialActivity.openTutorial(this.argument);
                return;
            default:
                CloudSyncAdapter.fetchEntry(this.argument);
                return;
        }
    }
}
