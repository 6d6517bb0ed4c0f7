package app.ui;

import android.app.Activity;
import android.content.Intent;

/**
 * Starts an intent from an activity on the UI thread; kind selects how.
 */
public final class ActivityIntentRunnable implements Runnable {
    public final Activity activity;
    public final Intent intent;
    public final int kind;

    public ActivityIntentRunnable(Activity activity, Intent intent, int kind) {
        this.activity = activity;
        this.intent = intent;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            // The folder picker of copy/move: its result comes back with request code 102, like
            // the other SelectFolderActivity requests (ContentsLogic handles it).
            case 4:
                activity.startActivityForResult(intent, 102);
                return;
            default:
                throw new IllegalStateException("Unknown kind " + kind);
        }
    }
}
