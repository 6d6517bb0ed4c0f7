/*
 * If a file with the stored source id exists, resets its state to "normal", then opens a preview
 * for that id on the UI thread.
 */
package app.dispatch;

import app.ui.PreviewOpener;

import com.lanvilor.CloudActivity;
import com.lanvilor.client.CloudFile;
import com.lanvilor.platform.FileProcessor;
import com.lanvilor.sdk.client.ConnectionHelper;
import com.lanvilor.sdk.wrapper.utils.PackageUtils;

public final class RefreshFileTask implements Runnable {
    public final CloudActivity activity;
    public final boolean fullscreen;
    public final String path;

    public RefreshFileTask(CloudActivity activity, boolean fullscreen, String file) {
        this.activity = activity;
        this.fullscreen = fullscreen;
        this.path = file;
    }

    @Override
    public final void run() {
        CloudActivity activity = this.activity;
        boolean fullscreen = this.fullscreen;
        String path = this.path;
        if (fullscreen) {
            // Runs only in fullscreen mode, and its return value is ignored.
            ConnectionHelper.isNetworkAvailable(true);
        }

        CloudFile file = FileProcessor.findBySourceIdScoped(path, false);
        if (file != null) {
            FileProcessor.updateState(file, "normal");
        }

        // This line sits outside the null check, so the preview opens even when no file was found.
        PackageUtils.runInUIThread(new PreviewOpener(activity, path));
    }
}
