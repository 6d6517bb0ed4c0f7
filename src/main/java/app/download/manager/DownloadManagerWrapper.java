/*
 * Bridges the app to a download service manager: it queues downloads, answers status queries, and
 * turns local broadcasts into notifications and error events. registerReceiver sets up the
 * connection, and the singleton subclass calls it once. Until the service reports connected,
 * queries return null, zero or an empty list. Broadcast intents move to a background thread and
 * pass through handleIntent to notifyDownloadComplete. The downloadIds table holds hidden
 * downloads only; startDownload writes it, notifyDownloadComplete reads it to skip notifications,
 * and the pending-count methods read it too.
 */
package app.download.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import app.download.DownloadTask;
import app.download2.TaskError;

import com.lanvilor.sdk.client.ConnectionHelper;
import com.lanvilor.sdk.download.DownloadServiceManager;
import com.lanvilor.sdk.download.core.DownloadController;
import com.lanvilor.sdk.download.core.DownloadState;
import com.lanvilor.sdk.download.core.DownloadType;
import com.lanvilor.sdk.wrapper.download.ContextDownloadNotificationsController;
import com.lanvilor.sdk.wrapper.download.DownloadNotificationsController;
import com.lanvilor.sdk.wrapper.utils.GoogleAnalyticsUtils;
import com.lanvilor.receivers.GlobalDownloadsReceiver;
import com.lanvilor.sdk.wrapper.utils.PackageUtils;
import com.lanvilor.utils.Log;

import data.DownloadTaskStore;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;

public class DownloadManagerWrapper {

    private static final String TAG = "DownloadManagerWrapper";

    /**
     * States that getActiveDownloads counts as active. ERROR and WAIT_FOR_CONNECT are included, so
     * failed and waiting tasks are listed alongside running ones.
     */
    private static final DownloadState[] queryStates = new DownloadState[]{
            DownloadState.IN_QUEUE, DownloadState.INIT, DownloadState.READY, DownloadState.DOWNLOADING,
            DownloadState.DOWNLOAD_FINISHED, DownloadState.CHECK_MD5, DownloadState.RENAME_TMP_FILE,DownloadState.ERROR,
            DownloadState.WAIT_FOR_CONNECT, DownloadState.RESUME
    };

	
	/**
	 * getActiveDownloads returns only tasks of these two types, so TYPE_URL downloads are left
	 * out.
	 */
	private static final DownloadType[] queryTypes = new DownloadType[] {
			DownloadType.TYPE_4SHARED,
			DownloadType.TYPE_4SHARED_PREVIEW
		};

    /**
     * Maps a source id to the id returned when a hidden download was queued, or to -1 when queuing
     * returned null. Hashtable synchronizes each call, because startDownload writes from a worker
     * thread while receiver work reads from another. Entries are added by startDownload and not
     * removed by this class.
     */
    private final Hashtable<String, Long> downloadIds = new Hashtable<>();

    /**
     * A local broadcast's onReceive runs on the main thread, so the work moves to a background
     * thread before handleIntent queries the service.
     */
    private final BroadcastReceiver statusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, final Intent intent) {
            PackageUtils.runInBackground(new Runnable() {
                @Override
                public void run() {
                    handleIntent(DownloadManagerWrapper.this, intent);
                }
            });
        }
    };

    /**
     * Assigned in registerReceiver and null before that, so registerReceiver must run before any
     * other instance method.
     */
    private DownloadServiceManager downloadManager;

    public DownloadManagerWrapper() {
    }

    /**
     * Shows a notification for the task with this remote id. It needs the service to be connected,
     * the task to exist, and its source id to be absent from downloadIds, so hidden downloads stay
     * silent. The notification controller is fetched under a lock on
     * DownloadNotificationsController.class, and the display is then posted off the UI thread.
     */
    private void notifyDownloadComplete(final Long remoteId) {
        if (downloadManager.isConnected()) {
            final DownloadTask savedTask = downloadManager.isConnected()
                    ? ((DownloadController) downloadManager.requireDownloader()).findDownload(remoteId)
                    : null;
            final DownloadTask downloadTask = savedTask != null ? savedTask.copy() : null;
            if (downloadTask != null && !downloadIds.containsKey(downloadTask.getSourceId())) {
                final ContextDownloadNotificationsController notificationController;
                synchronized (DownloadNotificationsController.class) {
                    notificationController =
                            ContextDownloadNotificationsController.getInstance(PackageUtils.getAppContext());
                }
                PackageUtils.runInNotUIThread(new Runnable() {
                    @Override
                    public void run() {
                        DownloadNotificationsController.showDownloadNotification(notificationController, downloadTask);
                    }
                });
            }
        }
    }

    /**
     * Routes one broadcast, reading the remote id from extra dm_file_id (0 when absent). A status
     * broadcast always ends in notifyDownloadComplete, with an ERROR status first reported to
     * analytics. A progress broadcast notifies only when exactly one download is running. Other
     * actions do nothing.
     */
    public static void handleIntent(final DownloadManagerWrapper wrapper, Intent intent) {

        final long remoteId = intent.getLongExtra("dm_file_id", 0);
        String action = intent.getAction();

        switch (action) {
            case "download_status":

                // The status extra defaults to 0 when missing, and getDownloadState maps the int
                // to a DownloadState.
                final DownloadState status = DownloadState.getDownloadState(
                        intent.getIntExtra("status", 0));

                switch (status) {

                    case ERROR: {
                        final String errorMessage =
                                intent.getStringExtra("error_info");

                        // Log errors to GA
                        TaskError error = TaskError.parse(errorMessage);
                        // Interrupted and I/O errors are not sent. The break here leaves only the
                        // inner switch, so the notification below still runs. If resolving the
                        // error class throws, the event is sent anyway.
                        if (error != null) {
                            try {
                                final Class errorClass = error.getErrorClass();
                                if (InterruptedException.class.isAssignableFrom(errorClass)
                                        || IOException.class.isAssignableFrom(errorClass)) {
                                    break;
                                }
                            } catch (Exception ignored) {
                            }
                            GoogleAnalyticsUtils.getInstance().sendEvent(
                                    GoogleAnalyticsUtils.TrackerName.ERRORS_TRACKER,
                                    "DownloadError", error.getClassName(), error.getMessage());
                        }
                        break;
                    }
                }

                // fire to all
                wrapper.notifyDownloadComplete(remoteId);
                break;

            case "download_progress":
                // With two downloads running, progress broadcasts trigger no notification. With
                // one, each progress broadcast refreshes the notification for that task.
                if (wrapper.downloadManager.getDownloadCount() == 1) {
                    // fire to last download
                    wrapper.notifyDownloadComplete(remoteId);
                }
                break;
        }
    }

    /**
     * Blocks its thread, polling every 100 ms, until the service is connected. An interrupt ends
     * the wait early, and resumption is then attempted anyway. Downloads resume only when
     * ConnectionHelper reports a network.
     */
    public static void resumeDownloads(DownloadManagerWrapper wrapper) {
        try {
            while (!wrapper.downloadManager.isConnected()) {
                Thread.sleep(100);
            }
        } catch (InterruptedException ignore) {
        }

        if (ConnectionHelper.isNetworkAvailable(true)) {
            // Resume downloads after start
            wrapper.downloadManager.resumeDownloads();
        }

    }

    /**
     * Looks the task up by source id and returns its copy(). Returns null when disconnected or
     * when no task is found.
     */
    public DownloadTask getDownloadInfo(String url) {
        final DownloadTask downloadTask = downloadManager.isConnected()
                ? ((DownloadController) downloadManager.requireDownloader()).getDownloadBySourceId(url)
                : null;
        return downloadTask != null ? downloadTask.copy() : null;
    }

    /**
     * Counts running downloads as the service manager reports them, while getDownloadCount below
     * counts completed ones from the controller. Both return 0 when disconnected.
     */
    public int getActiveDownloadCount() {
        return downloadManager.isConnected() ? downloadManager.getDownloadCount() : 0;
    }

    public int getDownloadCount() {
        return downloadManager.isConnected()
                ? ((DownloadController) downloadManager.requireDownloader()).getCompletedCount()
                : 0;
    }

    /**
     * Like getDownloadInfo, but uses findDownloadBySource. getDownloadStatus, isDownloadFinished
     * and cancelDownload all look tasks up through this method.
     */
    public DownloadTask getDownloadInfoByName(String url) {
        final DownloadTask downloadTask = downloadManager.isConnected()
                ? ((DownloadController) downloadManager.requireDownloader()).findDownloadBySource(url)
                : null;
        return downloadTask != null ? downloadTask.copy() : null;
    }

    /**
     * Reads from DownloadTaskStore rather than the controller, and returns the stored task objects
     * without calling copy(). The connection check only decides between filtering and an empty
     * list.
     */
    public List<DownloadTask> getActiveDownloads() {
        return downloadManager.isConnected()
                ? selectTasks(DownloadTaskStore.getInstance().getTasks(), queryTypes, queryStates)
                : new ArrayList<DownloadTask>();
    }

    /**
     * The stored tasks whose type is one of the given types and whose state is one of the given
     * states, in stored order.
     */
    private static List<DownloadTask> selectTasks(List<DownloadTask> tasks, DownloadType[] types, DownloadState[] states) {
        // A task is kept only if both its type and its state match. For example, a
        // TYPE_4SHARED_PREVIEW task in DOWNLOADING is kept, while a TYPE_URL task in any state is
        // not.
        List<DownloadTask> selected = new ArrayList<>();
        for (DownloadTask task : tasks) {
            if (Arrays.asList(types).contains(task.getDownloadType()) && Arrays.asList(states).contains(task.getState())) {
                selected.add(task);
            }
        }
        return selected;
    }

    /**
     * Number of hidden downloads queued so far, including failed ones stored as -1.
     */
    public int getPendingCount() {
        return downloadIds.size();
    }

    /**
     * Values come out in Hashtable order, not insertion order, and failed queuings appear as -1.
     */
    public Long[] getPendingDownloadIds() {
        return downloadIds.values().toArray(new Long[downloadIds.size()]);
    }

    /**
     * Synchronized on the class, so concurrent first calls through this method build a single
     * instance, which registers its receivers once.
     */
    public static synchronized DownloadManagerWrapper getInstance() {
        return SingletonDownloadManager.getOrCreate(PackageUtils.getAppContext());
    }

    /**
     * Returns at once, while startDownload, which may block waiting for the connection, runs off
     * the UI thread.
     */
    public void queueDownload(final FileDownloadInfo downloadInfo) {
        PackageUtils.runInNotUIThread(new Runnable() {
            @Override
            public void run() {
                startDownload(DownloadManagerWrapper.this, downloadInfo);
            }
        });
    }

    /**
     * Waits for the connection as resumeDownloads does, then checks for an existing task with the
     * same source id. Requesting TYPE_4SHARED while a TYPE_4SHARED_PREVIEW task exists cancels the
     * preview and adds the full download. Requesting a preview while the full download exists adds
     * the preview alongside it. A request of the same type returns early.
     */
    public static void startDownload(DownloadManagerWrapper wrapper, FileDownloadInfo downloadInfo) {
        try {
            while (!wrapper.downloadManager.isConnected()) {
                Thread.sleep(100);
            }
        } catch (InterruptedException ignore) { }

        DownloadTask download = wrapper.getDownloadInfo(downloadInfo.getSourceId());

        if (download != null) {
            boolean previewDownload = download.getDownloadType() == DownloadType.TYPE_4SHARED_PREVIEW;
            if (download.getDownloadType() == downloadInfo.getDownloadType()
                    && previewDownload) {
                // already downloading
                Log.error(TAG, "File already downloading: " + downloadInfo);
                return;
            }

            // Both same-type branches return and differ only in their log text.
            if (download.getDownloadType() == downloadInfo.getDownloadType()
                    && !previewDownload) {
                // already downloading
                Log.error(TAG, "File (original) already downloading: " + downloadInfo);
                return;
            }

            // The preview task is found in the store by source id and preview type and cancelled.
            // Execution then falls through to add the new download.
            if (downloadInfo.getDownloadType() != DownloadType.TYPE_4SHARED_PREVIEW
                    && previewDownload) {
                // the preview is downloading
                Log.warn(TAG, "Stop download preview: " + downloadInfo);

                final String sourceId = download.getSourceId();
                final DownloadTask existDownload = wrapper.downloadManager.isConnected()
                        ? DownloadTaskStore.getInstance()
                                .findTask(sourceId, DownloadType.TYPE_4SHARED_PREVIEW)
                        : null;

                if (existDownload != null) {
                    wrapper.downloadManager.cancelDownload(existDownload.getTaskId());
                }

            }

        }

        Long downloadId = null;
        // URL downloads are added by URI, with no type or cache file. All other types are added by
        // source id and carry the cache file.
        if (downloadInfo.getDownloadType() == DownloadType.TYPE_URL) {
            downloadId = ((DownloadController) wrapper.downloadManager.requireDownloader()).addUrlDownload(
                    downloadInfo.getDownloadUri(), downloadInfo.getFileName(),
                    downloadInfo.getDestination());

        } else {
            downloadId = ((DownloadController) wrapper.downloadManager.requireDownloader()).addDownload(
                    downloadInfo.getSourceId(),
                    downloadInfo.getFileName(), downloadInfo.getDestination(),
                    downloadInfo.getDownloadType(),
                    downloadInfo.getCacheFile());
        }

        // A null id means the controller did not add the download. The id is stored on
        // downloadInfo only when it is non-null.
        if (downloadId != null) {
            downloadInfo.setDownloadId(downloadId);
            Log.debug(TAG, "Start downloading: " + downloadInfo);

        } else {
            Log.error(TAG, "Start downloading fail: " + downloadInfo);
        }

        // Hidden downloads are recorded even when adding fails, as -1, so isPending still reports
        // them and notifyDownloadComplete suppresses their notifications.
        if (downloadInfo.isHidden()) {
            wrapper.downloadIds.put(downloadInfo.getSourceId(), downloadId != null ? downloadId
                    : -1L);
        }
    }

    /**
     * A file with no task reports state NONE with 0 of 0 bytes.
     */
    public DownloadStatus getDownloadStatus(String fileId) {
        DownloadTask downloadTask = getDownloadInfoByName(fileId);
        if (downloadTask != null) {
            return new DownloadStatus(downloadTask.getState(),
                    downloadTask.getLoadedSize(), downloadTask.getSize());
        } else {
            return new DownloadStatus(DownloadState.NONE, 0, 0);
        }
    }

    public boolean isPending(String sourceId) {
        return downloadIds.containsKey(sourceId);
    }

    /**
     * Registers the status receiver and a GlobalDownloadsReceiver, which also hears
     * download_complete. Resuming runs on a background thread because resumeDownloads blocks until
     * the service connects.
     */
    protected void registerReceiver() {
        IntentFilter finishFilter = new IntentFilter();
        finishFilter.addAction("download_status");
        finishFilter.addAction("download_progress");
        PackageUtils.getLocalBroadcastManager().registerReceiver(statusReceiver, finishFilter);
        IntentFilter downloadsFilter = new IntentFilter("download_status");
        downloadsFilter.addAction("download_progress");
        downloadsFilter.addAction("download_complete");
        PackageUtils.getLocalBroadcastManager().registerReceiver(new GlobalDownloadsReceiver(), downloadsFilter);

        downloadManager = DownloadServiceManager.getInstance(PackageUtils.getAppContext());
        PackageUtils.runInBackground(new Runnable() {

            @Override
            public void run() {
                DownloadManagerWrapper.resumeDownloads(DownloadManagerWrapper.this);
            }
        });
    }

    /**
     * True when a task exists and is active, queued or finishing. False when no task is found.
     */
    public boolean isDownloadFinished(String remoteId) {
        DownloadTask downloadTask = getDownloadInfoByName(remoteId);
        return downloadTask != null && (downloadTask.isActive() || downloadTask.isInQueue() || downloadTask
                .isFinishing());
    }

    /**
     * Cancels by the task id of the task found by source. Returns false when no task is found or
     * the manager's cancel returns false.
     */
    public boolean cancelDownload(String remoteId) {
        DownloadTask downloadTask = getDownloadInfoByName(remoteId);
        return downloadTask != null && downloadManager.cancelDownload(downloadTask.getTaskId());
    }

    /**
     * Snapshot of one file's state and byte counts, with final fields.
     */
    public static class DownloadStatus {
        public final DownloadState state;
        public final long downloadedBytes;
        public final long totalBytes;

        DownloadStatus(DownloadState state, long downloadedBytes, long totalBytes) {
            this.state = state;
            this.downloadedBytes = downloadedBytes;
            this.totalBytes = totalBytes;

        }
    }
}
