/*
 * Opens a cloud file in one chosen app from a background task. It first resolves the MIME type and
 * looks for a local copy. If a copy exists, it posts a mode-0 TaskRunnable to the UI thread to
 * start the viewing intent. If there is none, it asks ExportFileController to export the file,
 * resolves the local copy again in the completion callback, and shows a toast when it is still
 * missing. The dialog passed to the constructor is not kept; only the activity reaches the base
 * runnable.
 */
package app.dialogs;

import android.app.Activity;
import android.content.ComponentName;
import android.widget.Toast;

import com.lanvilor.client.CloudFile;
import com.lanvilor.controllers.ExportFileController;
import com.lanvilor.sdk.wrapper.utils.PackageUtils;
import com.lanvilor.utils.MimeUtils;
import com.lanvilor.utils.ViewUtils;

import java.io.File;

class OpenFileTask extends PackageUtils.ActivityRunnable {

    final CloudFile item;
    final ComponentName component;

    OpenFileTask(OpenWithDialog fragment, Activity context, CloudFile item, ComponentName component) {
        super(context);
        this.item = item;
        this.component = component;
    }

    @Override
    public void run(Activity context) {
        // Resolved once, before the branch, so the immediate path and the export callback open the
        // file with the same MIME type.
        final String mimeType = MimeUtils.resolveMimeType(item.getMimeType(), item.getName());

        File localFile = OpenWithDialog.resolveLocalFile(item);

        if (localFile != null) {
            // Mode 0 makes TaskRunnable read its slots as file, MIME type and component.
            PackageUtils.runInUIThread(new TaskRunnable(localFile, mimeType, component, 0));
        } else {
            ExportFileController.getInstance().export(item, true, false, false,
                    new ExportFileController.BaseExportFileCallback() {

                        @Override
                        public void exportCompleted() {
                            // The export writes the copy where resolveLocalFile looks, so the same
                            // lookup is repeated rather than using a path from the callback.
                            File exportedFile = OpenWithDialog.resolveLocalFile(item);
                            if (exportedFile != null) {
                                PackageUtils.runInUIThread(new TaskRunnable(exportedFile, mimeType, component, 0));
                            } else {
                                ViewUtils.showToast("File not found: " + item.getName(), Toast.LENGTH_LONG);
                            }
                        }

                        @Override
                        public void exportError() {
                        }
                    });
        }
    }
}
