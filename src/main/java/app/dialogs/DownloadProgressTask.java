/*
 * UI-thread task bound to a DownloadFileFragment that shows the current download status for the
 * fragment's sourceId on its list row, or closes the dialog once that download has completed or
 * been canceled.
 */
package app.dialogs;

import androidx.fragment.app.Fragment;

import app.download.manager.DownloadManagerWrapper;
import com.lanvilor.sdk.wrapper.utils.PackageUtils;
import com.lanvilor.views.items.IProgressItem;
import com.lanvilor.views.items.ProgressStates;

class DownloadProgressTask extends PackageUtils.FragmentRunnable {
    final DownloadFileFragment owner;

    DownloadProgressTask(DownloadFileFragment owner, Fragment fragment) {
        super(fragment);
        this.owner = owner;
    }

    @Override
    public void onFragmentReady(Fragment fragment) {
        if (owner.showDownloadProgress) {
            DownloadManagerWrapper.DownloadStatus status = DownloadManagerWrapper.getInstance().getDownloadStatus(owner.sourceId);

            IProgressItem.ProgressState progressState = ProgressStates.fromDownloadState(status.state);

            // COMPLETED and CANCELED close the dialog; any other state is shown on the row, and
            // byte counts are pushed only in PROGRESS, e.g. 512 of 2048 bytes.
            switch (progressState) {
                case COMPLETED:
                case CANCELED:
                    owner.dismissDialog();
                    break;
                default:
                    owner.listItemView.setProgressState(IProgressItem.ProgressType.DOWNLOADING, progressState);
                    if (progressState == IProgressItem.ProgressState.PROGRESS) {
                        owner.listItemView.setProgress(IProgressItem.ProgressType.DOWNLOADING,
                                status.downloadedBytes, status.totalBytes);
                    }
                    break;
            }
        } else {
            owner.listItemView.setIndeterminate(true);
        }
    }
}
