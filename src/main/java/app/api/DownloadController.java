/*
 * Turns the user's choice to keep files or folders offline into database status changes and
 * download-manager requests, and feeds download results back into the same statuses. The apply
 * methods write statuses only into a BatchOperation the caller supplies, and the caller executes
 * it. The update methods and the task classes build that batch, call the apply methods and execute
 * the batch with a callback. A local broadcast receiver, registered when the singleton is created,
 * turns completed and stopped downloads into status updates off the UI thread. A watch on the
 * sandbox folder can request a resync through scheduleSync.
 */
package app.api;

import app.async.Threads;
import app.dispatch.ContentSwapCallback;
import app.dispatch.ResumeTask;
import app.download.manager.DownloadManagerWrapper;
import app.download.manager.FileDownloadInfo;
import app.files.DirObserver;
import app.sync2.FileDatabase;
import text.MessageBuilder;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.lanvilor.ads.AdsUiTask;
import com.lanvilor.cache.CacheUtils;
import com.lanvilor.client.CloudFile;
import com.lanvilor.client.CloudItem;
import com.lanvilor.core.ContentsCursor;
import com.lanvilor.core.CursorWrapperEx;
import com.lanvilor.platform.BatchOperation;
import com.lanvilor.platform.CloudItemRepository;
import com.lanvilor.platform.FileProcessor;
import com.lanvilor.platform.FileRecordOperations;
import com.lanvilor.provider.CloudContract;
import com.lanvilor.sdk.download.core.DownloadState;
import com.lanvilor.sdk.download.core.DownloadType;
import com.lanvilor.sdk.wrapper.utils.FileUtils;
import com.lanvilor.sdk.wrapper.utils.GoogleAnalyticsUtils;
import com.lanvilor.sdk.wrapper.utils.PackageUtils;
import com.lanvilor.syncadapter.SyncService;
import com.lanvilor.utils.LocalFileUtils;
import com.lanvilor.utils.Log;
import com.lanvilor.utils.MimeUtils;
import com.lanvilor.utils.SandboxUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Objects;

public class DownloadController {
    /**
     * Stays null until startDirWatch finds the sandbox directory; once it is set, later
     * startDirWatch calls leave it unchanged.
     */
    DirObserver dirObserver = null;

    /**
     * Handles "download_status" broadcasts. A download still pending in the download manager is
     * ignored, COMPLETED and STOPPED each start a FileDownloadTask off the UI thread, and every
     * other state is dropped.
     */
    private final BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String sourceId = intent.getStringExtra("source_id");
            if (DownloadManagerWrapper.getInstance().isPending(sourceId)) {
                return;
            }

            // A missing "status" extra is read as 0 and mapped like any other code.
            DownloadState state = DownloadState.getDownloadState(intent.getIntExtra("status", 0));

            switch (state) {
                case COMPLETED:
                    DownloadController controller = DownloadController.this;
                    Objects.requireNonNull(controller);
                    // true lets FileDownloadTask keep the file marked downloaded when it is now
                    // local.
                    PackageUtils.runInNotUIThread(new FileDownloadTask(controller, sourceId, true));
                    return;
                case STOPPED:
                    DownloadController controller2 = DownloadController.this;
                    Objects.requireNonNull(controller2);
                    // false makes FileDownloadTask mark the file not downloaded.
                    PackageUtils.runInNotUIThread(new FileDownloadTask(controller2, sourceId, false));
            }
        }
    };

    /**
     * Only one observer is ever created. If the sandbox directory is missing, nothing is watched
     * and a later call can try again. Every event goes to the shared DirEventListener, which calls
     * scheduleSync.
     */
    public static void startDirWatch(DownloadController controller) {
        if (controller.dirObserver == null) {
            String abspath = SandboxUtils.getSandboxPath();
            File dir = new File(abspath);
            if (dir.exists() && dir.isDirectory()) {
                controller.dirObserver = new DirObserver(abspath, DirEventListener.instance);
                controller.dirObserver.startWatching();
            }
        }
    }

    /**
     * Creates the single instance lazily through AppDownloadController with the application
     * context; the class-level lock stops concurrent first calls through this method from each
     * building one.
     */
    public static synchronized DownloadController getInstance() {
        return AppDownloadController.create(PackageUtils.getAppContext());
    }

    /**
     * Posts a task to the main thread instead of doing the work here; each directory event posts
     * one task.
     */
    public void scheduleSync() {
        Threads.postToMain(new AdsUiTask(this, 1));
    }

    /**
     * Called from AppDownloadController.create right after the instance is stored. The receiver
     * only sees broadcasts sent through the local broadcast manager.
     */
    protected void registerReceiver() {
        PackageUtils.getLocalBroadcastManager().registerReceiver(this.downloadReceiver,
                new IntentFilter("download_status"));
        Threads.postToMain(new ResumeTask(this, 1));
    }

    /**
     * Uses a batch of its own for one file and executes it at once with a ContentSwapCallback;
     * updateFiles is the form for several files.
     */
    public void applyFileChange(CloudFile fInfo, boolean loaded) {
        ContentSwapCallback callback = new ContentSwapCallback(fInfo, 5);

        BatchOperation op = new BatchOperation();
        applyFile(fInfo, loaded, op);
        op.execute(callback);
    }

    /**
     * Queues the status change on op but starts or cancels the download right away, before op
     * executes. Files with a pending tag are rejected.
     */
    public void applyFile(CloudFile fInfo, boolean loaded, BatchOperation op) {
        if (fInfo.hasPendingTag()) {
            throw new IllegalArgumentException("Using only for user files");
        }

        // The status is written to op before the folder checks, so it still applies when the
        // method returns early below.
        FileRecordOperations.updateDownloadStatus(fInfo, loaded, op);

        if (loaded) {

            // A file that is already local only gets its status change and is not downloaded.
            if (!fInfo.isLocalFile()) {
                String path = fInfo.getLocalPath();
                // Example: local path "/sd/Downloads/a.mp3" gives the folder "/sd/Downloads". An
                // empty path, or a path with no parent, gives no folder and the download is
                // skipped.
                String folder = !TextUtils.isEmpty(path) ? (new File(path)).getParent() : null;
                if (TextUtils.isEmpty(folder) || !LocalFileUtils.mkdirs(folder)) {
                    return;
                }

                // Streamable MIME types are queued as preview downloads and all others as full
                // downloads; the same flag picks which cached file to look for.
                boolean preview = MimeUtils.isStreamable(fInfo.getMimeType());
                DownloadType type = preview ? DownloadType.TYPE_4SHARED_PREVIEW : DownloadType.TYPE_4SHARED;
                FileDownloadInfo downloadInfo = new FileDownloadInfo(fInfo.getSourceId(), fInfo.getName(), folder, type);
                downloadInfo.setHidden(false);

                // A cached copy only triggers an analytics event here. The cached file, or null
                // when there is none, goes to the download info.
                File cache = CacheUtils.getPreviewFile(fInfo, preview);
                if (cache != null) {

                    GoogleAnalyticsUtils analytics = GoogleAnalyticsUtils.getInstance();
                    String extension = FileUtils.getUpperExtension(fInfo.getName());
                    analytics.sendEvent(GoogleAnalyticsUtils.TrackerName.FILE_OPERATION_TRACKER, "File operation", "Download - Copy from cache", extension);
                }

                downloadInfo.setCacheFile(cache);
                DownloadManagerWrapper.getInstance().queueDownload(downloadInfo);

                FileUtils.getExtension(downloadInfo.getFileName());
            }
        } else {
            // Turning a file off cancels its download by source id.
            DownloadManagerWrapper.getInstance().cancelDownload(fInfo.getSourceId());
        }
    }

    /**
     * Runs FileActionTask in mode 0 off the UI thread; that task finds the file and calls
     * applyFileChange.
     */
    public void updateFileAsync(String sourceId, boolean enabled) {
        PackageUtils.runInNotUIThread(new FileActionTask(this, sourceId, enabled, 0));
    }

    /**
     * All files share one batch, which is executed once with ContentUriCollector in mode 0.
     */
    public void updateFiles(CloudFile[] fInfos, boolean loaded) {
        final HashSet<String> ids = new HashSet<>(8);
        BatchOperation op = new BatchOperation();

        for (CloudFile fInfo : fInfos) {
            applyFile(fInfo, loaded, op);

            // Example: three files in the same folder add one parent id, so that folder is
            // notified and resynced once.
            if (!TextUtils.isEmpty(fInfo.getParentId())) {
                ids.add(fInfo.getParentId());
            }
        }
        op.execute(new ContentUriCollector(ids, 0));
    }

    /**
     * Recursive. It sets the folder's status on op, then either asks the sync service to download
     * a stale folder or walks its files and child folders with the same flag and the same batch.
     */
    public void applyFolder(CloudItem item, boolean enabled, BatchOperation op) {
        String localPath = item.getLocalPath();
        // When turning on, the local folder must exist or be created first, and if that fails the
        // folder and its contents stay unchanged. Turning off never touches the disk here.
        if (enabled && !LocalFileUtils.mkdirs(localPath)) {
            Log.warning("FavouritesController", MessageBuilder.create("Create local folder fail: ").append(localPath).toString());
        } else {
            FileDatabase.setDownloadStatus(item, enabled, op);
            // If any of the three staleness checks holds, the children are not walked;
            // SyncService.downloadFolders is asked to fetch the folder instead.
            if (enabled && (CloudItemRepository.isChildrenStale(item)
                    || CloudItemRepository.isSubfilesStale(item)
                    || CloudItemRepository.isSyncStale(item))) {
                SyncService.downloadFolders(item.getSourceId());
            } else {
                CloudFile[] fileItems = FileProcessor.findChildren(item.getSourceId());
                for (CloudFile fInfo : fileItems) {
                    applyFile(fInfo, enabled, op);
                }

                // Child folders of this folder from the local database
                String sourceId = item.getSourceId();
                // Child folders are matched on parent_id through resolveParentId, not on the raw
                // source id.
                Cursor cursor = PackageUtils.getContentResolver()
                        .query(CloudContract.Folders.getFoldersUri(), null, "parent_id=?",
                                new String[]{CloudItemRepository.resolveParentId(sourceId)}, null);
                // Stays empty when the query returns null or no rows, and the loop below then does
                // nothing.
                CloudItem[] folders = new CloudItem[0];
                if (cursor != null) {
                    try {
                        if (cursor.moveToFirst()) {
                            CursorWrapperEx wrapper = new CursorWrapperEx(cursor);
                            ArrayList<CloudItem> list = new ArrayList<>(cursor.getCount());
                            do {
                                list.add(CloudItemRepository.toItem(wrapper));
                            } while (cursor.moveToNext());
                            folders = list.toArray(new CloudItem[list.size()]);
                        }
                    } finally {
                        cursor.close();
                    }
                }

                for (CloudItem childItem : folders) {
                    applyFolder(childItem, enabled, op);
                }
            }
        }
    }

    /**
     * Runs FolderDownloadTask off the UI thread; that task calls applyFolder.
     */
    public void updateFolderAsync(String sourceId, boolean enabled) {
        PackageUtils.runInNotUIThread(new FolderDownloadTask(this, sourceId, enabled));
    }

    /**
     * Posts FolderSyncTask to the main thread. That task calls applyFolderContents, which
     * recomputes statuses from the content provider rather than setting the requested one.
     */
    public void updateFolder(String sourceId, boolean enabled) {
        Threads.postToMain(new FolderSyncTask(this, sourceId, enabled));
    }


    /**
     * A folder ends up offline only if it is locally available and every child that is not a media
     * source is offline. With enabled true, each child folder is first recomputed by recursion.
     * With false, each child folder gets a direct check and no recursion.
     */
    public void applyFolderContents(CloudItem item, boolean enabled, BatchOperation op) {
        // A sandbox folder is marked not offline and its children are not visited.
        if (item.isInSandbox()) {
            FileDatabase.setDownloadStatus(item, false, op);
        } else {
            Uri uri = CloudContract.FolderUris.getFolderContentsUri(item.getSourceId());
            Cursor cursor = PackageUtils.getContentResolver().query(uri, null, null, null, null);
            // A null cursor leaves every status unchanged.
            ContentsCursor childCursor = cursor != null ? new ContentsCursor(cursor) : null;

            if (childCursor != null) {
                try {
                    String path = item.getLocalPath();
                    // The parent's download status is resynced only if the path is non-empty,
                    // exists and is writable.
                    boolean localFolderAvailable = (!TextUtils.isEmpty(path) && LocalFileUtils.exists(new File(path)))
                            && LocalFileUtils.isWritable(path);
                    if (localFolderAvailable) {
                        SyncService.syncFolderDownloadStatus(item.getParentId(), false);
                    }

                    boolean isItemOffline = item.isLocallyAvailable();

                    // isOffline starts from the folder's own availability and is ANDed with each
                    // counted child, so one child that is not offline clears it.
                    if (childCursor.moveToFirst()) {
                        boolean isOffline = isItemOffline;
                        do {
                            if (!childCursor.isMediaSource()) {
                                if (childCursor.isFile()) {
                                    // Example: in an available folder, a file with an existing
                                    // local copy counts even if it is not synchronized. In an
                                    // unavailable folder, only a synchronized file counts.
                                    boolean fileSynced = isItemOffline && childCursor.localFileExists()
                                            || childCursor.isSynchronized();
                                    isOffline &= fileSynced;
                                    FileRecordOperations.updateDownloadStatus(FileProcessor.readFile(childCursor), fileSynced, op);
                                } else {
                                    CloudItem childItem = CloudItemRepository.toItem(childCursor);
                                    boolean localFolderLoaded = isItemOffline && childCursor.localFileExists();
                                    boolean childOffline;
                                    if (enabled) {
                                        applyFolderContents(childItem, true, op);
                                        // Whatever the child reports, it counts as offline only
                                        // when this folder is locally available.
                                        childOffline = (childItem.getLoaded() || localFolderLoaded) & isItemOffline;
                                    } else {
                                        // A child that was never synced still counts if
                                        // hasLocalContents accepts its directory, given its child
                                        // and file counts. Never synced means the subfiles and
                                        // children sync times are both 0.
                                        childOffline = (childItem.getLoaded()
                                                || childItem.getLastSyncTime() == 0L && childItem.getLastAccessTime() == 0L
                                                && LocalFileUtils.hasLocalContents(childItem.getLocalPath(), childItem.getNumChildren(), childItem.getNumFiles()))
                                                & isItemOffline;
                                        // Only this branch writes the child's status directly; in
                                        // the enabled branch the recursive call writes it.
                                        FileDatabase.setDownloadStatus(childItem, childOffline, op);
                                    }
                                    isOffline &= childOffline;
                                }
                            } else if (childCursor.isFile()) {
                                // Media-source children are marked not downloaded and never affect
                                // the folder's result.
                                FileRecordOperations.updateDownloadStatus(FileProcessor.readFile(childCursor), false, op);
                            } else {
                                FileDatabase.setDownloadStatus(CloudItemRepository.toItem(childCursor), false, op);
                            }
                        } while (childCursor.moveToNext());
                        // Example: an available folder with one file that has a local copy and one
                        // file that is neither local nor synchronized is marked not offline.
                        FileDatabase.setDownloadStatus(item, isOffline, op);
                    } else {
                        // An empty folder is offline when it is available and already loaded, or
                        // when hasLocalContents accepts its directory even though the folder is
                        // not available.
                        FileDatabase.setDownloadStatus(item, isItemOffline && item.getLoaded()
                                || LocalFileUtils.hasLocalContents(item.getLocalPath(), item.getNumChildren(), item.getNumFiles()), op);
                    }
                } finally {
                    childCursor.close();
                }
            }
        }

    }

}
