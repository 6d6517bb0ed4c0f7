/*
 * A FrameLayout that shows the progress of one item, chosen by sourceId, for a download, an upload
 * or an archive extraction, depending on progressType. The view keeps at most one local broadcast
 * receiver that matches the current type. refreshReceiver swaps or drops it when the type changes,
 * and attach and detach register and unregister it. Each receiver ignores broadcasts for other
 * sourceIds, maps the source's state to a ProgressState through the static converters, then calls
 * setProgress, setCancelable and setState and tells progressListener. Those three setters throw
 * IllegalStateException here, so the progress paths work only in a subclass that overrides them.
 */
package com.lanvilor.views;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.lanvilor.platform.ArchiveProcessor;
import com.lanvilor.sdk.download.core.DownloadState;
import com.lanvilor.sdk.upload.UploadInfo;
import com.lanvilor.sdk.upload.UploadStatusReceiver;
import com.lanvilor.sdk.wrapper.upload.UploadStatusUpdateReceiver;
import com.lanvilor.sdk.wrapper.utils.PackageUtils;
import com.lanvilor.views.items.IProgressItem;

import app.download.DownloadTask;
import app.download.manager.DownloadManagerWrapper;
import app.download2.TaskError;

public class BaseCancellableProgressView extends FrameLayout {

    /**
     * NONE means no receiver is wanted; refreshReceiver unregisters any receiver while the type is
     * NONE.
     */
    protected IProgressItem.ProgressType progressType = IProgressItem.ProgressType.NONE;
    protected IProgressItem.ClickListener clickListener;
    /**
     * Cast to IProgressItem in every progress callback, so it must be an IProgressItem or null
     * whenever a progressListener is set.
     */
    protected Object listenerTag;
    /**
     * Key matched against each broadcast; for uploads it is compared with the decimal string of
     * the upload's local id.
     */
    protected String sourceId;
    protected IProgressItem.ProgressListener progressListener;

    /**
     * The single registered receiver, or null when none is registered; its class tells which
     * progress type it serves.
     */
    private BroadcastReceiver receiver = null;

    /**
     * Built in every constructor and installed as the OnClickListener only while clickListener is
     * non-null.
     */
    private View.OnClickListener clickHandler;

    /**
     * Maps extraction states one to one (EXTRACT_PROGRESS becomes PROGRESS, CANCEL becomes
     * CANCELED), and any other value falls back to IN_QUEUE.
     */
    public static IProgressItem.ProgressState archiveStateToProgress(ArchiveProcessor.ExtractState state) {
        IProgressItem.ProgressState newState;
        switch (state) {
            case INIT:
                newState = IProgressItem.ProgressState.IN_QUEUE;
                break;
            case EXTRACT_PROGRESS:
                newState = IProgressItem.ProgressState.PROGRESS;
                break;
            case COMPLETE:
                newState = IProgressItem.ProgressState.COMPLETED;
                break;
            case CANCEL:
                newState = IProgressItem.ProgressState.CANCELED;
                break;
            case ERROR:
                newState = IProgressItem.ProgressState.ERROR;
                break;
            default:
                newState = IProgressItem.ProgressState.IN_QUEUE;
                break;
        }
        return newState;
    }

    /**
     * Several internal download steps collapse into PROGRESS; for example CHECK_MD5 and
     * RENAME_TMP_FILE still show as running. STOPPED is shown as CANCELED, and unlisted states as
     * IN_QUEUE.
     */
    protected static IProgressItem.ProgressState downloadStateToProgress(DownloadState state) {
        IProgressItem.ProgressState newState;
        switch (state) {
            case PAUSED:
                newState = IProgressItem.ProgressState.PAUSED;
                break;
            case STOPPED:
                newState = IProgressItem.ProgressState.CANCELED;
                break;
            case INIT:
            case IN_QUEUE:
            case READY:
                newState = IProgressItem.ProgressState.IN_QUEUE;
                break;
            case DOWNLOADING:
            case DOWNLOAD_FINISHED:
            case CHECK_MD5:
            case RENAME_TMP_FILE:
            case RESUME:
                newState = IProgressItem.ProgressState.PROGRESS;
                break;
            case COMPLETED:
                newState = IProgressItem.ProgressState.COMPLETED;
                break;
            case ERROR:
                newState = IProgressItem.ProgressState.ERROR;
                break;
            case WAIT_FOR_CONNECT:
                newState = IProgressItem.ProgressState.WAIT_FOR_CONNECT;
                break;
            default:
                newState = IProgressItem.ProgressState.IN_QUEUE;
                break;
        }
        return newState;
    }

    /**
     * STARTING and IN_WORK both show as PROGRESS; any status not listed falls back to IN_QUEUE.
     */
    protected static IProgressItem.ProgressState uploadStatusToProgress(UploadInfo.UploadStatus status) {
        IProgressItem.ProgressState progress;
        switch (status) {
            case IN_QUEUE:
                progress = IProgressItem.ProgressState.IN_QUEUE;
                break;
            case STARTING:
            case IN_WORK:
                progress = IProgressItem.ProgressState.PROGRESS;
                break;
            case PAUSED:
                progress = IProgressItem.ProgressState.PAUSED;
                break;
            case WAIT_CONNECT:
                progress = IProgressItem.ProgressState.WAIT_FOR_CONNECT;
                break;
            case CANCEL:
                progress = IProgressItem.ProgressState.CANCELED;
                break;
            case ERROR:
                progress = IProgressItem.ProgressState.ERROR;
                break;
            case COMPLETED:
                progress = IProgressItem.ProgressState.COMPLETED;
                break;
            default:
                progress = IProgressItem.ProgressState.IN_QUEUE;
                break;
        }
        return progress;
    }

    /**
     * For each type, a receiver of the wrong class is dropped first, and a new one is registered
     * only when the slot is empty, so repeated calls never register twice. NONE matches no case
     * and leaves the current receiver alone.
     */
    private void registerProgressReceiver() {
        switch (progressType) {
            case DOWNLOADING:
                if (receiver != null && !(receiver instanceof DownloadProgressReceiver)) {
                    unregisterProgressReceiver();
                }
                if (receiver == null) {
                    receiver = new DownloadProgressReceiver();
                    IntentFilter intentFilter = new IntentFilter();
                    // These action names must match the cases in
                    // DownloadProgressReceiver.onReceive, which handles only these two.
                    intentFilter.addAction("download_progress");
                    intentFilter.addAction("download_status");

                    PackageUtils.getLocalBroadcastManager().registerReceiver(receiver, intentFilter);
                }
                break;
            case UPLOADING:
                if (receiver != null && !(receiver instanceof UploadStatusUpdateReceiver)) {
                    unregisterProgressReceiver();
                }
                if (receiver == null) {
                    // The view's own upload receiver, so the first upload broadcast already reaches it.
                    receiver = statusListener;
                    // statusListener is one field instance, so re-registering the upload type
                    // always reuses the same object.
                    PackageUtils.getLocalBroadcastManager().registerReceiver(receiver, UploadStatusReceiver.createFilter());
                }
                break;
            case ARCHIVE_PROCESS:
                if (receiver != null && !(receiver instanceof ArchiveProgressReceiver)) {
                    unregisterProgressReceiver();
                }
                if (receiver == null) {
                    receiver = new ArchiveProgressReceiver();
                    PackageUtils.getLocalBroadcastManager().registerReceiver(receiver, ArchiveProcessor.getIntentFilter());
                }
                break;
        }
    }

    /**
     * The null check turns repeated calls into no-ops, and clearing the field lets
     * registerProgressReceiver make a new receiver later.
     */
    private void unregisterProgressReceiver() {
        if (receiver != null) {
            PackageUtils.getLocalBroadcastManager().unregisterReceiver(receiver);
            receiver = null;
        }
    }

    protected final void refreshReceiver() {
        // Registration does not depend on visibility; a hidden view keeps listening, and only
        // updateProgress looks at visibility.
        if (progressType != IProgressItem.ProgressType.NONE) {
            registerProgressReceiver();
        } else {
            unregisterProgressReceiver();
        }
    }

    @Override
    public void setVisibility(int visibility) {
        // Acts only on a real change, so setting the same visibility again does not re-register
        // the receiver or reload progress.
        if (getVisibility() != visibility) {
            super.setVisibility(visibility);
            refreshReceiver();
            updateProgress();
        }
    }

    /**
     * This setter, setState, getProgress and setCancelable all throw in this class; updateProgress
     * and the receivers call the setters.
     */
    public void setProgress(long progress, long max) {
        throw new IllegalStateException("STUB!");
    }

    public void setState(IProgressItem.ProgressState state) {
        throw new IllegalStateException("STUB!");
    }

    public long getProgress() {
        throw new IllegalStateException("STUB!");
    }

    /**
     * A change re-registers the receiver and reloads progress. setActivated gets whether
     * the type is anything other than NONE.
     */
    public final void setProgressType(IProgressItem.ProgressType progressType) {
        if (this.progressType != progressType) {
            // The field is set before refreshReceiver because registerProgressReceiver chooses the
            // receiver from progressType.
            this.progressType = progressType;
            refreshReceiver();
            updateProgress();
            setActivated(progressType != IProgressItem.ProgressType.NONE);
        }
    }

    public final void setClickListener(IProgressItem.ClickListener clickListener) {
        this.clickListener = clickListener;
        // A null listener also removes clickHandler, so no click callback is left pointing at a
        // stale listener.
        if (clickListener != null) {
            setOnClickListener(clickHandler);
        } else {
            setOnClickListener(null);
        }
    }

    public final void setProgressListener(IProgressItem.ProgressListener progressListener) {
        this.progressListener = progressListener;
    }

    public final void setListenerTag(Object tag) {
        this.listenerTag = tag;
    }

    public final void setSourceId(String sourceId) {
        // TextUtils.equals treats two nulls as equal, so clearing an already null id does nothing.
        if (!TextUtils.equals(this.sourceId, sourceId)) {
            this.sourceId = sourceId;
            refreshReceiver();
            updateProgress();
        }
    }

    public void setCancelable(boolean cancelable) {
        throw new IllegalStateException("STUB!");
    }

    /**
     * Only downloads pull current values, from DownloadManagerWrapper; uploads and extraction wait
     * for their next broadcast. A hidden view or an empty sourceId resets the bar to 0 of 1.
     */
    protected final void updateProgress() {
        if (getVisibility() != View.VISIBLE || TextUtils.isEmpty(sourceId)) {
            setProgress(0, 1);
        } else {
            DownloadTask downloadInfo;
            switch (progressType) {
                case DOWNLOADING:
                    downloadInfo = DownloadManagerWrapper.getInstance().getDownloadInfo(sourceId);
                    // With no known download task, the bar keeps whatever it showed before.
                    if (downloadInfo != null) {
                        setProgress(downloadInfo.getLoadedSize(), downloadInfo.getSize());
                    }
                    break;
            }
        }
    }

    /**
     * Handles the two download actions: it checks source_id on the broadcast thread, then does all
     * view work on the UI thread.
     */
    public class DownloadProgressReceiver extends BroadcastReceiver {
        protected DownloadProgressReceiver() {
            super();
        }

        @Override
        public void onReceive(final Context context, final Intent intent) {
            final String sourceId = intent.getStringExtra("source_id");
            if (TextUtils.equals(BaseCancellableProgressView.this.sourceId, sourceId)) {
                PackageUtils.runInUIThread(new Runnable() {
                    @Override
                    public void run() {
                        // Missing size extras read as 0, so a broadcast without them gives
                        // setProgress(0, 0).
                        long progress = intent.getLongExtra("loaded_size", 0);
                        long max = intent.getLongExtra("max_size", 0);

                        switch (intent.getAction()) {
                            case "download_status":
                                int statusId = intent.getIntExtra("status", 0);
                                String errorInfo = intent.getStringExtra("error_info");
                                // The status extra is an int code that DownloadState turns into a
                                // state; the error extra is parsed into a TaskError that may be
                                // null.
                                DownloadState state = DownloadState.getDownloadState(statusId);
                                TaskError error = TaskError.parse(errorInfo);

                                IProgressItem.ProgressState newState = downloadStateToProgress(state);
                                // Waiting and error states reset the bar to 0 of 1 and allow
                                // cancel. Running, paused and completed show the reported sizes
                                // and do not allow cancel. CANCELED leaves the bar as it was.
                                switch (newState) {
                                    case IN_QUEUE:
                                    case WAIT_FOR_CONNECT:
                                    case ERROR:
                                        setProgress(0, 1);
                                        setCancelable(true);
                                        break;
                                    case PROGRESS:
                                    case PAUSED:
                                        setCancelable(false);
                                        setProgress(progress, max);
                                        break;
                                    case COMPLETED:
                                        setCancelable(false);
                                        setProgress(progress, max);
                                        break;
                                    case CANCELED:
                                        setCancelable(false);
                                        break;
                                }
                                // The error class name and message are passed only when
                                // TaskError.parse returned an error; otherwise both are null.
                                if (progressListener != null) {
                                    progressListener.onProgressChanged((IProgressItem) listenerTag, progressType, newState,
                                            error != null ? error.getClassName() : null, error != null ? error.getMessage() : null);
                                }
                                setState(newState);
                                break;
                            case "download_progress":
                                // A plain progress broadcast is always reported as PROGRESS, with
                                // no error details and no change to cancelability or state.
                                setProgress(progress, max);
                                if (progressListener != null) {
                                    progressListener.onProgressChanged((IProgressItem) listenerTag, progressType, IProgressItem.ProgressState.PROGRESS, null, null);
                                }
                                break;
                        }
                    }
                });
            }
        }
    }

    /**
     * Handles extraction broadcasts; note its id extra is named sourceId, not source_id as in the
     * download broadcasts.
     */
    public class ArchiveProgressReceiver extends BroadcastReceiver {
        protected ArchiveProgressReceiver() {
            super();
        }

        @Override
        public void onReceive(final Context context, final Intent intent) {
            String receivedSourceId = intent.getStringExtra("sourceId");
            if (TextUtils.equals(sourceId, receivedSourceId)) {
                PackageUtils.runInUIThread(new Runnable() {
                    @Override
                    public void run() {
                        // valueOf needs the exact enum name: an unknown name throws
                        // IllegalArgumentException and a missing extra throws
                        // NullPointerException.
                        ArchiveProcessor.ExtractState state = ArchiveProcessor.ExtractState.valueOf(intent.getStringExtra("state"));
                        IProgressItem.ProgressState newState = archiveStateToProgress(state);
                        // While extraction runs, the bar stays at 0 of 1, with no fraction, and
                        // cancel is allowed. Complete, cancelled and failed all fill it to 1 of 1
                        // and stop cancel.
                        switch (newState) {
                            case IN_QUEUE:
                            case PROGRESS:
                                setProgress(0, 1);
                                setCancelable(true);
                                break;
                            case COMPLETED:
                            case CANCELED:
                            case ERROR:
                                setCancelable(false);
                                setProgress(1, 1);
                                break;
                        }
                        // Unlike the download path, setState is never called here; only the
                        // listener learns the new state.
                        if (progressListener != null) progressListener.onProgressChanged((IProgressItem) listenerTag, progressType, newState, null, null);
                    }
                });
            }
        }
    }

    /**
     * Matches uploads by local id as text; for example, local id 42 matches sourceId "42".
     */
    private UploadStatusUpdateReceiver statusListener = new UploadStatusUpdateReceiver() {
        @Override
        protected void onProgressChanged(UploadInfo progress) {
            // Progress updates set the bar from the upload's byte counts and report PROGRESS
            // without changing cancelability.
            if (TextUtils.equals(sourceId, String.valueOf(progress.getLocalId()))) {
                setProgress(progress.getProgress(), progress.getSize());
                if (progressListener != null) {
                    progressListener.onProgressChanged((IProgressItem) listenerTag, progressType, IProgressItem.ProgressState.PROGRESS, null, null);
                }
            }
        }

        @Override
        protected void onStatusChanged(UploadInfo progress) {
            if (TextUtils.equals(sourceId, String.valueOf(progress.getLocalId()))) {
                // Cancel is allowed exactly when the new status is in the upload's
                // MAY_CANCEL_STATUS set.
                setCancelable(UploadInfo.UploadStatus.MAY_CANCEL_STATUS.contains(progress.getStatus()));

                if (progressListener != null) {
                    // The converted state is worked out only when a listener exists, and the
                    // upload's error code and message are passed with every status change.
                    IProgressItem.ProgressState newState = uploadStatusToProgress(progress.getStatus());
                    progressListener.onProgressChanged((IProgressItem) listenerTag, progressType, newState,
                            progress.getErrorInfo().getCode(), progress.getErrorInfo().getMessage());
                }
            }
        }
    };

    /**
     * Each constructor builds the same click handler; it reads listenerTag and sourceId when the
     * click happens, so later setter calls take effect without re-creating it.
     */
    public BaseCancellableProgressView(Context context) {
        super(context);
        clickHandler = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (clickListener != null) {
                    clickListener.onItemClick(listenerTag, sourceId);
                }
            }
        };
    }

    public BaseCancellableProgressView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        clickHandler = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (clickListener != null) {
                    clickListener.onItemClick(listenerTag, sourceId);
                }
            }
        };
    }

    /**
     * The four-argument FrameLayout constructor exists from API 21, hence the TargetApi mark.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public BaseCancellableProgressView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        clickHandler = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (clickListener != null) {
                    clickListener.onItemClick(listenerTag, sourceId);
                }
            }
        };
    }

    public BaseCancellableProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        clickHandler = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (clickListener != null) {
                    clickListener.onItemClick(listenerTag, sourceId);
                }
            }
        };
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Restores the receiver dropped on detach; with progressType NONE this registers nothing.
        registerProgressReceiver();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Unregisters first, then clears the tag and both listeners, so a detached view delivers
        // no callbacks. After reattaching, the receiver comes back but the listeners must be set
        // again.
        unregisterProgressReceiver();
        listenerTag = null;
        setClickListener(null);
        progressListener = null;
        super.onDetachedFromWindow();
    }
}
