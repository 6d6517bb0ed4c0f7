/*
 * Starts an export of the previewed cloud file through the fragment's FilePreviewController and
 * maps each export callback onto the fragment's placeholder. Completion hides the placeholder and
 * opens the file again. No connection shows the offline placeholder. Errors, cancellation and
 * missing permissions all show the cannot-read state. When the export starts, an opened-operation
 * record for the file path is queued in the background.
 */
package app.preview;

import android.app.Activity;

import com.lanvilor.client.CloudFile;
import com.lanvilor.controllers.ExportFileController;
import com.lanvilor.sdk.wrapper.utils.PackageUtils;

class ExportFileTask extends PackageUtils.ActivityRunnable {
    final FilePreviewFragment previewFragment;
    final CloudFile sourceFile;
    final boolean forceDownload;
    final String filePath;


    ExportFileTask(FilePreviewFragment previewFragment, Activity activity, CloudFile sourceFile, boolean forceDownload, String filePath) {
        super(activity);
        this.previewFragment = previewFragment;
        this.sourceFile = sourceFile;
        this.forceDownload = forceDownload;
        this.filePath = filePath;
    }

    @Override
    public void run(Activity activity) {
        previewFragment.previewController.exportFile(sourceFile, forceDownload, new ExportFileController.BaseExportFileCallback() {


            @Override
            public void exportCompleted() {
                FilePreviewFragment.hidePlaceholder(previewFragment);
                // openCurrentFile asks the controller to open the current cursor again, now that
                // the export has finished.
                previewFragment.openCurrentFile();
            }

            @Override
            public void exportError() {
                previewFragment.showCannotReadError();
            }

            @Override
            public void exportCancelled() {
                previewFragment.showCannotReadError();
            }

            @Override
            public void noInternetConnection() {
                previewFragment.showNoConnection();
            }

            @Override
            public void noPermissions() {
                previewFragment.showCannotReadError();
            }

            @Override
            public void exportStarted() {
                // The record is queued off the UI thread, and filePath is the id it is queued
                // under.
                PackageUtils.runInBackground(new OpenedEventRunnable(filePath));
            }
        });
    }
}
