/*
 * Exports each CloudFile of the array in order through the shared ExportFileController, passing
 * the same two flags for every file; an empty array exports nothing.
 */
package app.actions;

import com.lanvilor.client.CloudFile;
import com.lanvilor.controllers.ExportFileController;

public final class ExportFilesRunnable implements Runnable {

    public final CloudFile[] files;
    public final boolean gitlab;
    public final boolean lock;

    public ExportFilesRunnable(CloudFile files[], boolean fromGitlab, boolean selected) {
        this.files = files;
        this.gitlab = fromGitlab;
        this.lock = selected;
    }

    @Override
    public final void run() {
        CloudFile files[] = this.files;
        boolean fromGitlab = this.gitlab;
        boolean selected = this.lock;
        // A null array throws NullPointerException here, because the loop reads its length.
        for (CloudFile file : files) {
            ExportFileController.getInstance().exportCloudFile(file, fromGitlab, selected);
        }
    }
}
