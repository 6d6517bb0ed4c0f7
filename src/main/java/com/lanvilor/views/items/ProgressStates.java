/*
 * Maps SDK download and upload states onto the shared IProgressItem.ProgressState values and
 * drives progress widgets with them. Static helpers find, show or hide the cancellable progress
 * bar in an activity's toolbar. bindActionButton reads a ContentsCursor to set a
 * ProgressActionButton's icons, keys, state and byte progress. Download state comes from
 * DownloadManagerWrapper, keyed by the resolved source id, and upload state from the cursor's
 * upload info. Both pass through the mapping methods before reaching the button.
 */
package com.lanvilor.views.items;

import android.view.Gravity;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;

import com.lanvilor.CloudActivity;
import com.lanvilor.app.R;
import com.lanvilor.core.ContentsCursor;
import com.lanvilor.platform.FileProcessor;
import com.lanvilor.provider.CloudContract;
import com.lanvilor.sdk.download.core.DownloadState;
import com.lanvilor.sdk.upload.UploadInfo;
import com.lanvilor.sdk.wrapper.utils.PackageUtils;
import com.lanvilor.utils.ViewUtils;
import com.lanvilor.views.BaseProgressView;
import com.lanvilor.views.CancellableProgressBar;
import com.lanvilor.views.ProgressActionButton;

import app.download.manager.DownloadManagerWrapper;

public class ProgressStates {

    /**
     * Several download phases collapse into one UI state. INIT, IN_QUEUE and READY become
     * IN_QUEUE. DOWNLOAD_FINISHED, CHECK_MD5, RENAME_TMP_FILE and RESUME all count as PROGRESS.
     * STOPPED maps to CANCELED, and any unlisted state falls back to IN_QUEUE.
     */
    public static IProgressItem.ProgressState fromDownloadState(final DownloadState state) {
        IProgressItem.ProgressState progressState;
        switch (state) {
            case COMPLETED:
                progressState = IProgressItem.ProgressState.COMPLETED;
                break;
            case STOPPED:
                progressState = IProgressItem.ProgressState.CANCELED;
                break;
            case PAUSED:
                progressState = IProgressItem.ProgressState.PAUSED;
                break;
            case ERROR:
                progressState = IProgressItem.ProgressState.ERROR;
                break;
            case INIT:
            case IN_QUEUE:
            case READY:
                progressState = IProgressItem.ProgressState.IN_QUEUE;
                break;
            case WAIT_FOR_CONNECT:
                progressState = IProgressItem.ProgressState.WAIT_FOR_CONNECT;
                break;
            case DOWNLOADING:
            case DOWNLOAD_FINISHED:
            case CHECK_MD5:
            case RENAME_TMP_FILE:
            case RESUME:
                progressState = IProgressItem.ProgressState.PROGRESS;
                break;
            default:
                progressState = IProgressItem.ProgressState.IN_QUEUE;
                break;
        }
        return progressState;
    }

    /**
     * Upload counterpart of fromDownloadState: STARTING and IN_WORK become PROGRESS, CANCEL
     * becomes CANCELED, WAIT_CONNECT becomes WAIT_FOR_CONNECT, and any unlisted status falls back
     * to IN_QUEUE.
     */
    public static IProgressItem.ProgressState fromUploadStatus(final UploadInfo.UploadStatus status) {
        IProgressItem.ProgressState progressState;
        switch (status) {
            case COMPLETED:
                progressState = IProgressItem.ProgressState.COMPLETED;
                break;
            case CANCEL:
                progressState = IProgressItem.ProgressState.CANCELED;
                break;
            case PAUSED:
                progressState = IProgressItem.ProgressState.PAUSED;
                break;
            case ERROR:
                progressState = IProgressItem.ProgressState.ERROR;
                break;
            case IN_QUEUE:
                progressState = IProgressItem.ProgressState.IN_QUEUE;
                break;
            case WAIT_CONNECT:
                progressState = IProgressItem.ProgressState.WAIT_FOR_CONNECT;
                break;
            case IN_WORK:
            case STARTING:
                progressState = IProgressItem.ProgressState.PROGRESS;
                break;
            default:
                progressState = IProgressItem.ProgressState.IN_QUEUE;
                break;
        }
        return progressState;
    }

    /**
     * Returns null when the activity is no longer alive, has no toolbar, or the toolbar holds no
     * view with the cancellable_progress_bar id; a found view is cast to CancellableProgressBar.
     */
    public static CancellableProgressBar findProgressBar(CloudActivity activity) {
        CancellableProgressBar result = null;
        if (ViewUtils.isActivityAlive(activity)) {
            Toolbar toolbar = activity.getToolbar();
            if (toolbar != null) {
                result = (CancellableProgressBar) ViewUtils.findViewById(toolbar, R.id.cancellable_progress_bar);
            }
        }
        return result;
    }

    public static void hideProgressBar(final CloudActivity activity) {
        final BaseProgressView pb = findProgressBar(activity);
        if (pb != null) {
            // Clearing the listener first stops the hidden bar from reporting to whoever showed
            // it.
            pb.setListener(null);
            ViewUtils.setVisible(pb, false);
        }
    }

    /**
     * Returns null for a dead activity or one without a toolbar. A bar already found in the
     * toolbar is reused, otherwise a new one is built; either way the given listener replaces any
     * earlier one and the bar is made visible.
     */
    public static CancellableProgressBar showProgressBar(CloudActivity activity, IProgressItem.ProgressListener listener) {
        if (!ViewUtils.isActivityAlive(activity)) {
            return null;
        }

        CancellableProgressBar pb = null;
        Toolbar toolbar = activity.getToolbar();
        if (toolbar != null) {
            pb = findProgressBar(activity);
            if (pb == null) {
                pb = new CancellableProgressBar(activity);
                pb.setPadding(0, 0, activity.getResources().getDimensionPixelSize(R.dimen.pb_actionbar_padding), 0);
                pb.setProgressDrawable(PackageUtils.getDrawable(activity, R.drawable.pb_circular_actionbar));
                pb.setCancelIcon(PackageUtils.getDrawable(activity, R.drawable.progress_cancel_white));
                // A new bar starts empty, at 0 out of a total of 1.
                pb.setProgressValue(0L, 1L);

                // Gravity.END places the bar on the end side of the toolbar.
                Toolbar.LayoutParams params = new Toolbar.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.END);
                toolbar.addView(pb, params);
            }
            pb.setListener(listener);
            ViewUtils.setVisible(pb, true);
        }
        return pb;
    }

    public static void bindActionButton(final ProgressActionButton actionButton, final ContentsCursor cursor) {
        cursor.getSourceId();
        final boolean mediaSource = cursor.isMediaSource();
        // Media-source entries never count as downloaded, so they get the download icon whenever
        // they are downloadable.
        final boolean downloaded = !mediaSource && cursor.isDownloaded();
        final boolean downloadable = cursor.isDownloadable();
        final int shareIcon = R.drawable.share_white;
        // The first icon is the download icon only for a downloadable item not yet downloaded,
        // otherwise share; for example, a downloadable non-media item that is not yet downloaded
        // gets R.drawable.download.
        actionButton.setIcons(downloadable && !downloaded ? R.drawable.download : shareIcon,
                R.drawable.progress_cancel_white,
                R.drawable.list_selected_white,
                shareIcon);

        actionButton.setPrimaryKey(cursor.getSourceId());
        actionButton.setSecondaryKey(cursor.getLinkSourceId());

        cursor.getSourceId();
        final boolean isMediaSource = cursor.isMediaSource();
        // Downloads are tracked only for non-media entries and uploads only for media entries, so
        // at most one branch below applies; an entry in neither keeps type and state NONE.
        final boolean managedForDownload = !isMediaSource && cursor.isDownloading();
        final boolean managedForUpload = isMediaSource
                && FileProcessor.isUploading(cursor);

        long totalBytes = 0;
        long downloadedBytes = 0;

        IProgressItem.ProgressType type = IProgressItem.ProgressType.NONE;
        IProgressItem.ProgressState state = IProgressItem.ProgressState.NONE;

        if (managedForDownload) {
            type = IProgressItem.ProgressType.DOWNLOADING;

            final DownloadManagerWrapper.DownloadStatus status = DownloadManagerWrapper.getInstance().getDownloadStatus(cursor.getResolvedSourceId());
            state = ProgressStates.fromDownloadState(status.state);

            // Byte counts are read only while transferring; in every other state they stay 0 and
            // no progress update is sent.
            if (state == IProgressItem.ProgressState.PROGRESS) {
                totalBytes = status.totalBytes;
                downloadedBytes = status.downloadedBytes;
            }
        } else if (managedForUpload) {
            type = IProgressItem.ProgressType.UPLOADING;
            // An uploading entry with no upload info on the cursor is shown as queued.
            state = IProgressItem.ProgressState.IN_QUEUE;

            CloudContract.UploadItem uploadItem = cursor.getUploadInfo();
            if (uploadItem != null) {
                UploadInfo uploadInfo = uploadItem.getUploadInfo();
                state = ProgressStates.fromUploadStatus(uploadInfo.getStatus());
                if (state == IProgressItem.ProgressState.PROGRESS) {
                    totalBytes = uploadInfo.getSize();
                    downloadedBytes = uploadInfo.getProgress();
                }
            }
        }

        actionButton.notifyState(type, state);
        if (state == IProgressItem.ProgressState.PROGRESS) {
            actionButton.updateProgress(type, totalBytes, downloadedBytes);
        }
    }

}
