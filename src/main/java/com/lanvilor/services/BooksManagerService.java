/*
 * Keeps the book library's records in step with file-system events while watching is on. An
 * ACTION_START_WATCHING intent registers a storage broadcast receiver and connects the file
 * watcher to a callback router; ACTION_STOP_WATCHING and onDestroy undo both under the same lock.
 * The static onFile* methods take the service instance and update file records, the download
 * controller and two maps of saved histories and positions. State taken from records that
 * disappear is put into localStates and cloudPositions, and onFileAdded applies it to the new file
 * when restoreState is set. A mount or unmount of storage becomes a rescan request to
 * BooksScanningService, unless a scan is already running.
 */
package com.lanvilor.services;

import android.app.Application;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.IBinder;
import android.text.TextUtils;

import app.books.BooksFileFilter;
import app.books.BooksManagerCollector;

import com.artifex.mupdfdemo.CallbackRouter;
import com.lanvilor.client.CloudFile;
import com.lanvilor.client.CloudHistory;
import com.lanvilor.client.CloudPosition;
import com.lanvilor.platform.BatchOperation;
import com.lanvilor.platform.FileProcessor;
import com.lanvilor.platform.FileRecordOperations;
import com.lanvilor.platform.OperationRecords;
import com.lanvilor.platform.PositionStorage;
import com.lanvilor.provider.CloudContract;
import com.lanvilor.sdk.wrapper.utils.PackageUtils;
import com.lanvilor.utils.AppContext;
import com.lanvilor.utils.ArrayUtils;
import com.lanvilor.utils.FileTypes;
import com.lanvilor.utils.LocalFileUtils;
import com.lanvilor.utils.Log;
import com.lanvilor.utils.SandboxUtils;
import com.lanvilor.utils.UserUtils;

import app.api.DownloadController;
import app.api.FileActionTask;
import app.sync2.NotifyChangeController;

import app.sync2.SyncTask;

import files.FileFingerprint;
import watcher.FileWatcher;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * @noinspection ProcessServiceIntent
 */
public class BooksManagerService extends Service {

    static final String TAG = "BooksManagerService";

    public static final int defaultFlags = 0;

    /**
     * Set by BooksManagerService_.onCreate before super.onCreate. It must be non-null before
     * onStartCommand or stopWatching runs, because both use it directly.
     */
    protected FileWatcher fileWatcher;
    /**
     * Null while no receiver is registered. registerStorageReceiver and stopWatching check it, so
     * the receiver is registered at most once and unregistered only when it is registered.
     */
    protected BroadcastReceiver storageReceiver;
    /**
     * Holds the last state seen for each mount path; true means the last broadcast was a removal.
     * A repeated broadcast for a path in the same state is ignored, so it starts no second scan.
     */
    protected final ConcurrentHashMap<String, Boolean> mountedStates =
            new ConcurrentHashMap<String, Boolean>();
    /**
     * Histories taken from records that were removed, keyed by fingerprint. onFileAdded hands them
     * to OperationRecords.updateFileOperations when a file comes back. This is a plain HashMap
     * with no locking.
     */
    protected HashMap<FileFingerprint, CloudHistory> localStates =
            new HashMap<FileFingerprint, CloudHistory>();
    /**
     * Reading positions taken from removed records, in the same way as localStates; onFileAdded
     * reassigns them through PositionStorage.assignPathsToPositions.
     */
    protected HashMap<FileFingerprint, CloudPosition> cloudPositions =
            new HashMap<FileFingerprint, CloudPosition>();
    /**
     * Set on the watcher when watching starts and replaced with null when it stops.
     */
    private final FileWatcher.Callback downloadCallback = new CallbackRouter(this, 4);

    /**
     * Returns true for the four removal-type actions. ACTION_MEDIA_MOUNTED and any other action
     * give false, so the receiver treats them as a mount.
     */
    protected boolean isMediaRemovedAction(final String action) {
        return Intent.ACTION_MEDIA_REMOVED.equals(action)
                || Intent.ACTION_MEDIA_UNMOUNTED.equals(action)
                || Intent.ACTION_MEDIA_BAD_REMOVAL.equals(action)
                || Intent.ACTION_MEDIA_EJECT.equals(action);
    }

    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        // The super result is returned unchanged; the action handling below does not affect it.
        final int result = super.onStartCommand(intent, flags, startId);
        // A null intent, or one without an action, does nothing.
        if (intent != null && intent.getAction() != null) {
            if (intent.getAction().equals("ACTION_START_WATCHING")) {
                // Locks the service so that a start cannot interleave with stopWatching, which
                // takes the same lock.
                synchronized (BooksManagerService.this) {
                    registerStorageReceiver();
                    // The callback is set before startWatching so that the router receives the
                    // first events.
                    fileWatcher.setCallback(downloadCallback);
                    fileWatcher.startWatching();
                }
            } else if (intent.getAction().equals("ACTION_STOP_WATCHING")) {
                stopWatching();
            }
        }
        return result;
    }

    private void stopWatching() {
        synchronized (BooksManagerService.this) {
            if (storageReceiver != null) {
                // Unregistering a receiver that is not registered throws IllegalArgumentException,
                // which is why the null check above is needed.
                unregisterReceiver(storageReceiver);
                // Reset to null so that a later start registers a new receiver.
                storageReceiver = null;
            }
            fileWatcher.setCallback(null);
            fileWatcher.stopWatching();
        }
    }

    /**
     * Handles a folder path that went away. Every local record whose path starts with the folder
     * path is deleted. All records except the last are deleted in their own batch with no
     * collector; the last goes through clearItemState, which runs its batch with
     * BooksManagerCollector. For example, with three records, indexes 0 and 1 are plain deletions
     * and index 2 uses the collector. Cloud records under the sandbox-relative path are then
     * refreshed.
     */
    protected void handleLocalFile(final File file, final boolean clearDeleted) {
        final CloudFile[] children =
                FileProcessor.findByPathPrefix(file.getAbsolutePath(), FileProcessor.FilesType.LOCALS);
        if (!ArrayUtils.isArrayEmpty(children)) {
            // The loop stops one short of the end; the last record is handled separately below.
            for (int i = 0;i < children.length - 1;i++) {
                final CloudFile child = children[i];
                final BatchOperation batch = new BatchOperation();
                FileRecordOperations.deleteFileRecord(child, true, batch);
                batch.execute(null);
            }

            clearItemState(children[children.length - 1]); // Last child.
        }

        // onFileMovedFrom passes true, so saved history and positions can be reapplied if the
        // folder reappears. onFileDeleted passes false.
        if (clearDeleted) {
            localStates.putAll(OperationRecords.getOperationsForItems(children));
            cloudPositions.putAll(PositionStorage.takeExistingPositions(children));
        }

        final String relativePath = SandboxUtils.relativeToSandboxOr(file.getAbsolutePath(), true);
        // Cloud records are refreshed only when a non-empty sandbox-relative path comes back.
        // updateFiles is called here even when no record matches.
        if (!TextUtils.isEmpty(relativePath)) {
            final CloudFile[] filesToUpdate =
                    FileProcessor.findByPathPrefix(relativePath, FileProcessor.FilesType.CLOUDS);
            DownloadController.getInstance().updateFiles(filesToUpdate, false);
        }
    }

    /**
     * Handles a folder that was moved in. Files accepted by BooksFileFilter that have no local
     * copy under "my_account" are registered, then cloud records under the folder's
     * sandbox-relative path are refreshed with true.
     */
    protected void scanFolder(final File folder) {
        final File[] files = folder.listFiles(BooksFileFilter.INSTANCE);
        // listFiles returns null when the folder is not a directory or cannot be read. In that
        // case the method does nothing, and the cloud refresh below is skipped too.
        if (files == null) {
            return;
        }

        final List<File> localFiles = new ArrayList<File>(files.length);
        for (final File file : files) {
            if (FileProcessor.findLocalCopy(file.getAbsolutePath(), "my_account") == null) {
                localFiles.add(file);
            }
        }

        if (localFiles.size() > 0) {
            final File[] forAdding = localFiles.toArray(new File[localFiles.size()]);
            final BooksSyncCallback callback = new BooksSyncCallback(this, true, forAdding);
            if (!ArrayUtils.isArrayEmpty(forAdding)) {
                // Only the last removeLocalFile call gets a callback, and that callback holds the
                // whole array. For four files, three calls pass null and the fourth passes a
                // BooksSyncCallback that covers all four.
                for (int i = 0;i < forAdding.length - 1;i++) {
                    FileProcessor.removeLocalFile(forAdding[i], true, null);
                }
                FileProcessor.removeLocalFile(forAdding[forAdding.length - 1], true, callback);
            }
        }

        final String relativePath = SandboxUtils.relativeToSandboxOr(folder.getAbsolutePath(), true);
        if (!TextUtils.isEmpty(relativePath)) {
            final CloudFile[] filesToUpdate =
                    FileProcessor.findByPathPrefix(relativePath, FileProcessor.FilesType.CLOUDS);
            // Unlike handleLocalFile, the refresh is skipped when no cloud record matches.
            if (filesToUpdate.length > 0) {
                DownloadController.getInstance().updateFiles(filesToUpdate, true);
            }
        }
    }

    /**
     * Builds the media receiver and registers it only if none is registered. The caller holds the
     * service lock.
     */
    protected void registerStorageReceiver() {
        if (storageReceiver == null) {
            storageReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(final Context context, final Intent intent) {
                    Log.debug(TAG, "Storage "
                            + (isMediaRemovedAction(intent.getAction()) ? "removed" : "mounted") + ": "
                            + intent.getData());

                    // During a scan, events are dropped and mountedStates is not updated. The next
                    // event for the same path is therefore compared with the state recorded before
                    // the scan.
                    if (BooksScanningService.isScanning()) {
                        return;
                    }

                    // The data URI is a file: URI, because the filter below matches only that
                    // scheme; its path is the mount point.
                    final String path = intent.getData().getPath();

                    if (!TextUtils.isEmpty(path)) {
                        // Makes the read, compare and put on mountedStates one step, so two
                        // broadcasts for the same path cannot both start a scan.
                        synchronized (mountedStates) {
                            final Boolean prevState = mountedStates.get(path);
                            final boolean removedState = isMediaRemovedAction(intent.getAction());

                            // Example for one path: the first mount finds null, records false and
                            // starts a scan. A second mount finds false, which equals false, so
                            // nothing happens. An eject then finds true differs from false,
                            // records true and starts a scan with sdCardRemoved true.
                            if (prevState == null || prevState.booleanValue() != removedState) {
                                mountedStates.put(path, removedState);

                                final Application application = AppContext.getApplication();
                                final BooksScanningService_.BooksScanningServiceIntentBuilder builder =
                                        new BooksScanningService_.BooksScanningServiceIntentBuilder(application);
                                // BooksScanningService_ maps "startScanEx" to runScan and reads
                                // the "sdCardRemoved" extra.
                                builder.action("startScanEx");
                                builder.extra("sdCardRemoved", removedState);
                                builder.start();
                            }
                        }
                    }
                }
            };
            final IntentFilter mediaFilter = new IntentFilter();
            mediaFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
            mediaFilter.addAction(Intent.ACTION_MEDIA_REMOVED);
            mediaFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
            mediaFilter.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
            mediaFilter.addAction(Intent.ACTION_MEDIA_EJECT);
            // Without a data scheme the filter would not match these broadcasts, because media
            // intents carry a file: URI.
            mediaFilter.addDataScheme("file");

            mediaFilter.setPriority(1000);
            registerReceiver(storageReceiver, mediaFilter);
        }
    }

    @Override
    public void onDestroy() {
        // Stopping here unregisters the receiver before the service goes away.
        stopWatching();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(final Intent intent) {
        // The service cannot be bound and is driven only through start intents.
        return null;
    }

    // A deleted file is accepted even though it no longer exists.
    public static boolean isIndexableFile(final File file, final boolean isDeleted) {
        // Because && binds tighter than ||, isDeleted skips both the exists and hidden checks. The
        // leading-dot check and the reader-extension check always apply. For example, a deleted
        // ".draft.epub" is still rejected because of its leading dot.
        return ((isDeleted || file.exists() && !file.isHidden()) &&
                !file.getName().startsWith(".")
                && FileTypes.isReaderExtension(LocalFileUtils.getExtension(file.getName())));
    }

    /**
     * Deletes a single record in its own batch and runs that batch with the shared
     * BooksManagerCollector.
     */
    private void clearItemState(final CloudFile item) {
        final BooksManagerCollector collector = BooksManagerCollector.INSTANCE;

        final BatchOperation batch = new BatchOperation();
        FileRecordOperations.deleteFileRecord(item, true, batch);
        batch.execute(collector);
    }

    // A missing path without an extension is treated as a folder.
    private boolean isLocalFolder(final File file) {
        // An existing regular file gives false. A missing "/sdcard/Books" gives true, and a
        // missing "/sdcard/a.pdf" gives false.
        return (file.exists() && file.isDirectory()) ||
                (!file.exists() && "".equals(LocalFileUtils.getExtension(file.getAbsolutePath())));
    }

    /**
     * Adds the users URI to the caller's set when a user id exists, then sends change
     * notifications for every URI in the set. When restoreState is true, it reapplies saved
     * histories and positions to the new file.
     */
    public static void onFileAdded(final BooksManagerService service, final boolean restoreState,
            final File file, final HashSet changedUris) {
        final String userId = UserUtils.getId();
        if (!TextUtils.isEmpty(userId)) {
            changedUris.add(CloudContract.Users.getUsersUri());
        }
        NotifyChangeController.getInstance().notifyChanges(changedUris);
        if (restoreState) {
            OperationRecords.updateFileOperations(new File[]{file}, service.localStates);
            PositionStorage.assignPathsToPositions(new File[]{file}, service.cloudPositions);
        }
    }

    /**
     * For an indexable path, it looks up the downloaded record (download_status > 0) by path. If
     * that record is outside the sandbox, the download controller is told about the change.
     * Otherwise, sandbox records for the path are cleared. A record with a source id also gets a
     * FileActionTask run off the UI thread. A path that is not indexable but looks like a folder
     * goes to handleLocalFile without saving state.
     */
    public static void onFileDeleted(final BooksManagerService service, final File file) {
        if (isIndexableFile(file, true)) {
            Log.debug(TAG, "Delete item: " + file.getAbsolutePath());
            final String absolutePath = file.getAbsolutePath();
            final Uri uri = CloudContract.Files2.getSearchOrAllUri(false);
            final String sandboxRoot = SandboxUtils.getSandboxRoot();
            // Paths under the sandbox root are stored without that root: with root "/root", the
            // path "/root/b/a.pdf" becomes "/b/a.pdf".
            final String path = absolutePath.startsWith(sandboxRoot)
                    ? absolutePath.substring(sandboxRoot.length()) : absolutePath;
            final Cursor cursor = PackageUtils.getContentResolver()
                    .query(uri, null, "LOWER(?) = LOWER(path) AND download_status > 0", new String[]{path}, null);
            CloudFile item = null;
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        item = FileProcessor.readFile(cursor);
                    }
                } finally {
                    cursor.close();
                }
            }

            // A dirty record is left as it is.
            if (item != null && !item.isInSandbox()) {
                if (!item.isDirty()) {
                    DownloadController.getInstance().applyFileChange(item, false);
                }
            } else {
                // Reached when no record matched, or when the matched record is in the sandbox.
                for (final CloudFile localItem : FileProcessor.findByPath(file.getAbsolutePath())) {
                    // Clears a record only if it is in the sandbox and its local path is empty or
                    // outside the sandbox.
                    if (localItem != null && localItem.isInSandbox()
                            && !(!TextUtils.isEmpty(localItem.getLocalPath())
                            && SandboxUtils.isSandboxPath(localItem.getLocalPath()))) {
                        service.clearItemState(localItem);
                    }
                }
            }

            // Runs whichever branch was taken above, as long as a record with a source id was
            // found.
            if (item != null && !TextUtils.isEmpty(item.getSourceId())) {
                final DownloadController controller = DownloadController.getInstance();
                final String sourceId = item.getSourceId();
                PackageUtils.runInNotUIThread(new FileActionTask(controller, sourceId, false, 1));
            }
        } else if (service.isLocalFolder(file)) {
            service.handleLocalFile(file, false);
        }
    }

    /**
     * A folder is scanned through scanFolder. An existing indexable file is registered when it has
     * no local copy under "my_account", and its cloud record, if clean, is applied with true.
     */
    public static void onFileMovedTo(final BooksManagerService service, final File file) {
        if (service.isLocalFolder(file)) {
            service.scanFolder(file);
        } else if (isIndexableFile(file, false)) {
            Log.debug(TAG, "Moved to item: " + file.getAbsolutePath());
            if (FileProcessor.findLocalCopy(file.getAbsolutePath(), "my_account") == null) {
                FileProcessor.removeLocalFile(file, true, new SyncTask(service, true, file));
            }
            final String relativePath = SandboxUtils.relativeToSandboxOr(file.getAbsolutePath(), true);
            if (!TextUtils.isEmpty(relativePath)) {
                final CloudFile cloudFile = FileProcessor.findByPathAndType(relativePath, FileProcessor.FilesType.CLOUDS);
                if (cloudFile != null && !cloudFile.isDirty()) {
                    DownloadController.getInstance().applyFileChange(cloudFile, true);
                }
            }
        }
    }

    /**
     * For an indexable path, each record at that path is cleared and its history and positions are
     * saved for onFileAdded. The matching clean cloud record is applied with false. A folder path
     * goes to handleLocalFile with clearDeleted true.
     */
    public static void onFileMovedFrom(final BooksManagerService service, final File file) {
        if (isIndexableFile(file, true)) {
            Log.debug(TAG, "Moved from item: " + file.getAbsolutePath());
            for (final CloudFile item : FileProcessor.findByPath(file.getAbsolutePath())) {
                service.clearItemState(item);
                service.localStates.putAll(OperationRecords.getOperationsForItems(new CloudFile[]{item}));
                service.cloudPositions.putAll(PositionStorage.takeExistingPositions(new CloudFile[]{item}));
            }
            final String relativePath = SandboxUtils.relativeToSandboxOr(file.getAbsolutePath(), true);
            if (!TextUtils.isEmpty(relativePath)) {
                final CloudFile cloudFile = FileProcessor.findByPathAndType(relativePath, FileProcessor.FilesType.CLOUDS);
                if (cloudFile != null && !cloudFile.isDirty()) {
                    DownloadController.getInstance().applyFileChange(cloudFile, false);
                }
            }
        } else if (service.isLocalFolder(file)) {
            service.handleLocalFile(file, true);
        }
    }

    /**
     * Same as onFileDeleted.
     */
    public static void handleDeleted(final BooksManagerService service, final File file) {
        onFileDeleted(service, file);
    }
}
