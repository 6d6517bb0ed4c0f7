/*
 * Fills an item view from the cursor's current row. It sets the favourite mark from the cursor's
 * sync flag and, for files, sets the size and sometimes the download progress. Download data comes
 * from the DownloadManagerWrapper singleton. Whether progress is drawn depends on the owning
 * ItemsView's loadingProgress, reached through the interaction listener.
 */
package com.lanvilor.views.items;

import android.view.View;

import app.items.FavouriteSettable;
import app.download.manager.DownloadManagerWrapper;

import com.lanvilor.core.ContentsCursor;

public class ItemViewBinder {

    /**
     * convertView must implement both FavouriteSettable and IProgressItem, and interactionListener
     * must be an ItemsView.ItemsViewInteractionListener, or a cast throws.
     */
    public static void bind(View convertView, ContentsCursor cursor, IItemsPresenter.OnItemInteractionListener interactionListener) {
        boolean isAvailableOffline = cursor.isAvailableOffline();
        FavouriteSettable favLayout = (FavouriteSettable) convertView;
        // Runs for every row, files and non-files alike; the mark follows needsSync.
        favLayout.setFavourite(cursor.needsSync(), false);
        IProgressItem progressView = (IProgressItem) convertView;

        // Non-file rows get only the favourite mark; size and progress are not set for them.
        if (cursor.isFile()) {
            progressView.setSizeInfo(cursor.getSize());

            if (isAvailableOffline) {
                final String sourceId = cursor.getResolvedSourceId();
                final DownloadManagerWrapper controller = DownloadManagerWrapper.getInstance();
                // The value comes from isDownloadFinished and is used as the IF_LOADING condition
                // below.
                final boolean isLoading = controller.isDownloadFinished(sourceId);
                final IItemsPresenter.LoadingProgress progressState = ((ItemsView.ItemsViewInteractionListener) interactionListener).itemsView.loadingProgress;

                // Progress shows when the mode is SHOW, or when it is IF_LOADING and isLoading is
                // true; HIDE never shows it. Example: IF_LOADING with isLoading false skips the
                // block, so no progress state is set.
                final boolean progressVisible = progressState == IItemsPresenter.LoadingProgress.IF_LOADING && isLoading
                        || progressState == IItemsPresenter.LoadingProgress.SHOW;
                if (progressVisible) {
                    final DownloadManagerWrapper.DownloadStatus downloadProgress = controller.getDownloadStatus(sourceId);
                    // The download manager's state is mapped to an item progress state before it
                    // is applied to the view.
                    IProgressItem.ProgressState state = ProgressStates.fromDownloadState(downloadProgress.state);
                    final IProgressItem.ProgressType type = IProgressItem.ProgressType.DOWNLOADING;
                    progressView.setProgressState(type, state);
                    // Byte counts apply only in PROGRESS state. Downloaded comes before total.
                    if (state == IProgressItem.ProgressState.PROGRESS) {
                        progressView.setProgress(type, downloadProgress.downloadedBytes, downloadProgress.totalBytes);
                    }
                }
            }
        }
    }

}
