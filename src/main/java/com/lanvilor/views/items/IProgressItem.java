/*
 * Contract for an item that shows progress for one source id. Callers set the id with its md5, the
 * size and extra info, then push progress and a ProgressState for a given ProgressType. The nested
 * interfaces apply those updates, report taps and report state changes.
 */
package com.lanvilor.views.items;

import app.items.ItemsPresenterProvider;

public interface IProgressItem extends ItemsPresenterProvider {
    void setSourceId(String sourceId, String md5);
    String getSourceId();
    void setSizeInfo(Long contentSize);
    void setAdvInfo(String advInfo);

    /**
     * Progress comes either as current and total counts or as a single float through
     * setProgressInfo.
     */
    void setProgress(ProgressType progressType, long current, long total);
    void setProgressInfo(float progress);
    void setProgressState(ProgressType progressType, ProgressState progressState);

    void setIndeterminate(boolean indeterminate);
    void setProgressVisible(boolean visible);
    void setOverflowButtonVisible(boolean visible);

    enum ProgressType {
        NONE,
        CUSTOM,
        DOWNLOADING,
        UPLOADING,
        ARCHIVE_PROCESS
    }

    enum ProgressState {
        NONE,
        IN_QUEUE,
        PROGRESS,
        PAUSED,
        COMPLETED,
        CANCELED,
        WAIT_FOR_CONNECT,
        ERROR
    }

    /**
     * Applies progress states and byte counts to an item (ProgressItemUpdater).
     */
    interface ProgressItemMarker {
        void updateState(IProgressItem item, ProgressType type, ProgressState state, boolean listviewReady);

        void updateProgress(IProgressItem item, ProgressType type, long progress, long total);
    }

    /**
     * Told when a progress view is tapped: the view's tag and the source id it shows.
     */
    interface ClickListener {
        void onItemClick(Object tag, String sourceId);
    }

    /**
     * Carries the item, its progress type and new state, along with reason and error message
     * strings.
     */
    interface ProgressListener {
        void onProgressChanged(IProgressItem progressItem,
                               ProgressType progressType, ProgressState progressState, String reason, String errorMessage);
    }
}
