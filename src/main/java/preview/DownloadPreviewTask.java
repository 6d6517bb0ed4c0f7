/*
 * Runnable that opens a cloud file by its id in the given activity, unless that activity is
 * already finishing.
 */
package preview;

import com.lanvilor.CloudActivity;
import com.lanvilor.core.ShareAuthLink;

/**
 * Opens the preview of a cloud file for a signed-in user.
 */
public final class DownloadPreviewTask implements Runnable {
    private final CloudActivity activity;
    private final String sourceId;
    private final ShareAuthLink authLink;

    public DownloadPreviewTask(CloudActivity activity, String sourceId, ShareAuthLink authLink) {
        this.activity = activity;
        this.sourceId = sourceId;
        this.authLink = authLink;
    }

    @Override
    public void run() {
        // Checked when the task runs, not when it is built, because the activity may have begun
        // closing in between; openFileById is then skipped.
        if (!activity.isFinishing()) {
            activity.openFileById(sourceId, true);
        }
    }
}
