/*
 * Cancels work for one DownloadFileFragment: onFragmentReady prepares the export controller to
 * cancel and cancels the download for that dialog's sourceId, then dismisses the dialog, so both
 * cancels happen before it closes.
 */
package app.dialogs;

import androidx.fragment.app.Fragment;

import com.lanvilor.controllers.ExportFileController;
import com.lanvilor.sdk.wrapper.utils.PackageUtils;

import app.download.manager.DownloadManagerWrapper;

class FileOperationCallback extends PackageUtils.FragmentRunnable {
    final DownloadFileFragment dialog;

    FileOperationCallback(DownloadFileFragment dialog, Fragment fragment) {
        super(fragment);
        this.dialog = dialog;
    }

    @Override
    public void onFragmentReady(Fragment fragment) {
        ExportFileController.getInstance().prepareToCancel(dialog.sourceId);
        DownloadManagerWrapper.getInstance().cancelDownload(dialog.sourceId);
        dialog.dismissDialog();
    }
}
