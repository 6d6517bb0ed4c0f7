/*
 * Applies one download state to the details screen's progress views on the UI thread once the
 * fragment is ready; DetailsPreviewFragment creates one for each state change that concerns its
 * shown file. Queue and init states show an empty bar, waiting for a connection only changes the
 * message, and a stop hides the progress area, rebinds and sends a change notice for the item's
 * contents URI. Completion runs the full reset, and any other state just rebinds.
 */
package app.preview;

import android.net.Uri;

import androidx.fragment.app.Fragment;

import network.ConnectivityChecker;
import app.sync2.NotifyChangeController;

import com.lanvilor.app.R;
import com.lanvilor.core.CursorWrapperEx;
import com.lanvilor.logic.ContentsLogic;
import com.lanvilor.sdk.download.core.DownloadState;
import com.lanvilor.sdk.wrapper.utils.PackageUtils;
import com.lanvilor.utils.ViewUtils;

class DownloadStateUpdater extends PackageUtils.FragmentRunnable {

    final DetailsPreviewFragment details;
    final int downloadState;

    DownloadStateUpdater(DetailsPreviewFragment details, Fragment fragment, int downloadState) {
        super(fragment);
        this.details = details;
        this.downloadState = downloadState;
    }

    @Override
    public void onFragmentReady(Fragment fragment) {
        switch (DownloadState.getDownloadState(downloadState)) {
            case IN_QUEUE:
                if (ConnectivityChecker.isWaitingForWifi()) {
                    ViewUtils.setText(details.progressText, R.string.waiting_for_wifi);
                }

                // 0 of 100 gives an empty bar and, because no bytes are counted yet, an empty
                // ratio in the message.
                details.showDownloadProgress(0, 100);
                break;

            case WAIT_FOR_CONNECT:
                // Only the message changes here; the bar and its visibility stay as they were.
                ViewUtils.setText(details.progressText, ConnectivityChecker
                        .isWaitingForWifi() ?
                        R.string.waiting_for_wifi : R.string.waiting_for_connection);
                break;

            case INIT:
                details.showDownloadProgress(0, 100);
                break;

            case STOPPED:
                // Unlike resetDownloadUi, this leaves the open button's label untouched and adds a
                // change notice for the item afterwards.
                ViewUtils.setVisible(details.progressLayout, false);
                details.progressBar.setProgress(0);
                ContentsLogic.getInstance().setListener(null);
                ViewUtils.setVisible(details.openButton, true);
                details.updateUI();

                // Notify to refresh the item
                CursorWrapperEx cursor = details.getCurrentCursor();
                if (cursor != null) {
                    Uri uri = cursor.getContentsUri();
                    if (uri != null) {
                        NotifyChangeController.getInstance().notifyChange(uri);
                    }
                }
                break;

            case COMPLETED:
                details.resetDownloadUi();
                break;

            default:
                details.updateUI();
                break;
        }
    }
}
