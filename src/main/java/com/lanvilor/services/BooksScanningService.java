/*
 * Walks mounted storage for reader files, registers their folders with the file watcher, and then
 * tells BooksManagerService to start watching. runScan is guarded by a static flag, so only one
 * scan runs at a time. It lists each storage root's subfolders through FolderFilter: files found
 * during listing go to addToLibrary, and each subfolder becomes a task posted to the main thread
 * and recorded in pendingTasks. runScan polls until pendingTasks is empty, which depends on
 * removeScanTask and rescanRoots removing entries. It then updates folder counts, indexes the
 * download folders and the folders of files that have history, and starts watching.
 */
package com.lanvilor.services;

import app.async.Threads;

import app.books.BooksScanningCollectorThree;
import app.books.BooksScanningCollectorTwo;
import app.books.BooksScanningTask;

import app.tasks3.DispatchTask;

import android.app.Application;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.Environment;
import android.os.SystemClock;
import android.text.TextUtils;

import com.lanvilor.activities.authenticator.SwitchableTask;
import com.lanvilor.client.CloudFile;
import com.lanvilor.client.CloudItem;
import com.lanvilor.controllers.CallbackDispatcher;
import com.lanvilor.core.ContentsCursor;
import com.lanvilor.platform.BatchOperation;
import com.lanvilor.platform.CloudItemRepository;
import com.lanvilor.platform.FileProcessor;
import com.lanvilor.provider.CloudContract;
import com.lanvilor.sdk.models.FolderInfo;
import com.lanvilor.sdk.wrapper.utils.PackageUtils;
import com.lanvilor.sdk.wrapper.utils.StorageUtils;
import com.lanvilor.utils.AppContext;
import com.lanvilor.utils.ArrayUtils;
import com.lanvilor.utils.FileTypes;
import com.lanvilor.utils.LocalFileUtils;
import com.lanvilor.utils.Log;


import app.sync2.FileDatabase;

import app.tasks2.Task;

import watcher.FileWatcher;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

public class BooksScanningService extends IntentService {

    private static final String TLOG = "BooksScanningService";

    public static final int defaultFlags = 0;

    /**
     * Shared by every scan of this instance. Exclusions build up across roots and scans; adding
     * one twice just replaces it.
     */
    private final FolderFilter folderFilter = new FolderFilter();
    /**
     * Maps each folder being scanned to its task and also serves as the completion count that
     * runScan waits on.
     */
    private final ConcurrentHashMap<File, Task> pendingTasks =
            new ConcurrentHashMap<File, Task>(1024);
    /**
     * A relative path used only as the pendingTasks key for the removed-storage task; it is never
     * read from disk.
     */
    private static final File deletedContentDir = new File("deleted_content");

    /**
     * Static, so the flags hold across service instances. scanning is reset at the end of each
     * runScan, and scanned stays true once a scan has finished.
     */
    private static final AtomicBoolean scanning = new AtomicBoolean(false);
    private static final AtomicBoolean scanned = new AtomicBoolean(false);
    protected FileWatcher fileWatcher;

    public BooksScanningService() {
        super("BooksScanningService");
    }

    /**
     * Does nothing here; BooksScanningService_ overrides it to dispatch actions.
     */
    @Override
    protected void onHandleIntent(final Intent intent) {
    }

    public void runScan(final boolean sdCardRemoved) {
        // Without read permission, the method returns before touching either flag.
        if (!com.lanvilor.utils.StorageUtils.hasReadStoragePermission()) {
            return;
        }

        // Only the caller that changes scanning from false to true proceeds; a concurrent call
        // returns at once.
        if (!scanning.compareAndSet(false, true)) {
            return;
        }

        fileWatcher.prepareScan();

        // Makes sure the "my_account" local library entry exists before any file is added to it.
        if (CloudItemRepository.getItemBySourceId("my_account", false) == null) {
            CloudItemRepository.refreshItems(new FolderInfo[] { CloudItem.createLocalLibraryEntry() }, true, false, true);
        }

        if (sdCardRemoved) {
            final BooksScanningTask task = new BooksScanningTask(this, false);
            // Recorded before posting so that the wait loop below also waits for this task;
            // rescanRoots removes this key.
            pendingTasks.put(deletedContentDir, task);

            Threads.postToMain(task);
        }

        Log.debug(TLOG, "Start scan");

        try {
            final String[] paths = StorageUtils.getStoragePaths();
            final File[] storageDirs = new File[paths.length];
            for (int i = 0; i < paths.length; i++) {
                storageDirs[i] = new File(paths[i]);
            }

            for (int i = 0, size = storageDirs.length; i < size; i++) {
                final File storage = storageDirs[i];
                final String storageState = Environment.getStorageState(storage);
                // These strings equal Environment.MEDIA_MOUNTED and MEDIA_MOUNTED_READ_ONLY;
                // storage in any other state is skipped.
                if (storageState.equals("mounted") || storageState.equals("mounted_ro")) {
                    Log.debug(TLOG, "Scan storage: ", storage);
                    // Exclusions must be in place before scanFolder lists the root, because the
                    // filter checks them while listing.
                    addExcludedFolders(storage);

                    scanFolder(storage);
                }
            }

            // Wait until all queued folder scans are done
            while (!pendingTasks.isEmpty()) {
                // Polls every 200 ms on the worker thread with no timeout, so it returns only
                // after every entry has been removed.
                SystemClock.sleep(200);
            }

            // Set only when the loop finishes normally; an exception leaves scanned false, while
            // finally still clears scanning.
            scanned.set(true);

        } finally {
            scanning.set(false);
        }
        final BatchOperation batch = new BatchOperation();
        FileDatabase.updateFolderCounts("my_account", batch);
        batch.execute(BooksScanningCollectorThree.INSTANCE);

        Log.debug(TLOG, "Finish scan");

        // getExternalFilesDir can return null; indexFolder ignores null and any path that is not
        // an existing directory.
        indexFolder(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS));
        indexFolder(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS));
        indexFolder(getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS));

        String[] selectionArgs = new String[0];

        // Collects each distinct source id in the history table; those ids lead to local paths
        // that should be watched.
        final Cursor querySource = PackageUtils.getContentResolver().query(CloudContract.History.getHistoryUri(),
                new String[] {
                        "DISTINCT source_id"
                }, null, null, null);

        if (querySource != null) {
            try {
                if (querySource.moveToFirst()) {
                    final List<String> sourceIdsList = new ArrayList<String>(querySource.getCount());

                    do {
                        sourceIdsList.add(querySource.getString(0));
                    } while (querySource.moveToNext());

                    // If there are no rows, selectionArgs stays empty and the file query below is
                    // skipped.
                    selectionArgs = ArrayUtils.toTypedArray(sourceIdsList, String.class);
                }
            } finally {
                querySource.close();
            }
        }

        if (selectionArgs.length > 0) {
            final Cursor cursor = FileProcessor.querySourceIds(selectionArgs, false, null);
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        final ContentsCursor attrs = new ContentsCursor(cursor);
                        // The set removes duplicate paths, so each local path is indexed once.
                        final HashSet<String> existPaths = new HashSet<String>(64);

                        do {
                            final String localPath = attrs.getLocalPath();
                            if (!TextUtils.isEmpty(localPath)) {
                                existPaths.add(localPath);
                            }
                        } while (cursor.moveToNext());

                        for (final String path : existPaths) {
                            indexFolder(new File(path));
                        }
                    }
                } finally {
                    cursor.close();
                }
            }
        }

        final Context appContext = PackageUtils.getAppContext();
        final BooksManagerService_.BooksManagerServiceIntentBuilder builder =
                new BooksManagerService_.BooksManagerServiceIntentBuilder(appContext);
        // Watching starts only after the scan and all indexing are done.
        builder.action("ACTION_START_WATCHING");
        builder.start();
    }

    /**
     * BooksScanningService_ maps "startScan" to runScan(false).
     */
    public static void startScan() {
        final Application application = AppContext.getApplication();
        final BooksScanningService_.BooksScanningServiceIntentBuilder builder =
                new BooksScanningService_.BooksScanningServiceIntentBuilder(application);
        builder.action("startScan");
        builder.start();
    }

    public static boolean isScanned() {
        return scanned.get();
    }

    public static boolean isScanning() {
        return scanning.get();
    }

    /**
     * The check and the start are not atomic, but a duplicate start is dropped by the
     * compareAndSet in runScan.
     */
    public static void startScanIfIdle() {
        if (!scanned.get() && !BooksScanningService.isScanning()) {
            BooksScanningService.startScan();
        }
    }

    /**
     * Finds local records under "/" whose files no longer exist and updates them with
     * BooksScanningCollectorTwo. When none are missing and silent is false, it runs a DispatchTask
     * off the UI thread.
     */
    protected void queueLocalFiles(final boolean silent) {
        final CloudFile[] allFiles = FileProcessor.findByPathPrefix("/", FileProcessor.FilesType.LOCALS);
        final ArrayList<CloudFile> missingFiles = new ArrayList<CloudFile>();

        for (final CloudFile file : allFiles) {
            if (!LocalFileUtils.fileExists(file.getPath())) {
                missingFiles.add(file);
            }
        }

        if (missingFiles.size() > 0) {
            FileProcessor.updateFiles(missingFiles, BooksScanningCollectorTwo.INSTANCE);
        } else if (!silent) {
            PackageUtils.runInNotUIThread(new DispatchTask(this, 8));
        }
    }

    /**
     * Listing has side effects: the filter adds each acceptable file to the library as it is
     * visited, and returns only the folders to scan. Each folder gets a task that is posted to the
     * main thread.
     */
    protected void scanFolder(final File folder) {
        Log.info(TLOG, "Scan folder: ", folder);

        final File[] subFolders = folder.listFiles(folderFilter);
        if (!ArrayUtils.isArrayEmpty(subFolders)) {
            for (final File sub : subFolders) {
                final Task task = new CallbackDispatcher(this, sub, 1);
                // Recorded before posting, so the task's removal can never come before its entry.
                pendingTasks.put(sub, task);

                Threads.postToMain(task);
            }
        }
    }

    // Accepts folders to scan; files found on the way are added to the library
    private class FolderFilter implements FileFilter {

        /**
         * Used as a set. File equality compares path strings, so an exclusion only matches a
         * folder with exactly the same path under the same root.
         */
        private final ConcurrentHashMap<File, File> excludedFolders =
                new ConcurrentHashMap<File, File>(32);

        @Override
        public boolean accept(final File file) {
            Log.info(TLOG, "accept: ", file);

            // Hidden entries and names starting with a dot are rejected, whether they are files or
            // folders.
            if (file.isHidden() || file.getName().startsWith(".")) {
                return false;
            }

            final boolean isDir = file.isDirectory();
            if (isDir) {
                // check excluded folders
                if (excludedFolders.containsKey(file)) {
                    Log.debug(TLOG, "Skip folder[1]: " + file.getPath());
                    return false;
                }

                // Folders that contain a "journal" entry or a ".nomedia" marker are not scanned.
                if (new File(file, "journal").exists()) {
                    Log.debug(TLOG, "Skip folder[2]: " + file.getPath());
                    return false;
                }

                if (new File(file, ".nomedia").exists()) {
                    Log.debug(TLOG, "Skip folder[3]: " + file.getPath());
                    return false;
                }

                return true;
            }

            // Files are added as a side effect and then rejected, so listFiles returns folders
            // only.
            if (file.isFile()) {
                addToLibrary(BooksScanningService.this, file);
            }

            return false;
        }

        public void exclude(final File folder) {
            excludedFolders.put(folder, folder);
        }
    }

    private void addExcludedFolders(final File rootFolder) {
        folderFilter.exclude(new File(rootFolder, "Alarms"));
        // The "Android" folder is excluded only below API 30 (R).
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            folderFilter.exclude(new File(rootFolder, "Android"));
        }
        folderFilter.exclude(new File(rootFolder, "Application"));
        folderFilter.exclude(new File(rootFolder, "DCIM"));
        folderFilter.exclude(new File(rootFolder, "Movies"));
        folderFilter.exclude(new File(rootFolder, "Music"));
        folderFilter.exclude(new File(rootFolder, "Playlists"));
        folderFilter.exclude(new File(rootFolder, "Podcasts"));
        folderFilter.exclude(new File(rootFolder, "Ringtones"));
        folderFilter.exclude(new File(rootFolder, "LOST.DIR"));
    }

    /**
     * Reader files are added to the library. A "txt" file needs at least 10240 bytes, so a
     * 9000-byte .txt is skipped and a 20000-byte one is added; other reader extensions need no
     * minimum size. The file's parent and grandparent folders are watched, and a SwitchableTask is
     * posted to the main thread.
     */
    static void addToLibrary(final BooksScanningService service, final File file) {
        boolean canAdd = false;

        final String extension = LocalFileUtils.getExtension(file.getName());
        if (FileTypes.isReaderExtension(extension)) {
            // Small text files are skipped
            if ("txt".equals(extension)) {
                canAdd = file.length() >= 10240;
            } else {
                canAdd = true;
            }
        }

        if (canAdd) {
            Log.debug(TLOG, "Add to library: ", file);
            service.indexFolder(file.getParentFile());

            // Checked because getParentFile returns null for a path with no parent, and the
            // grandparent call would otherwise throw.
            if (file.getParentFile() != null) {
                service.indexFolder(file.getParentFile().getParentFile());
            }

            Threads.postToMain(new SwitchableTask(file, 2));

        } else {
            Log.debug(TLOG, "Skip add to library: ", file);
        }
    }

    private void indexFolder(final File folder) {
        if (folder != null && folder.exists() && folder.isDirectory()) {
            fileWatcher.addFolder(folder);
        }
    }

    /**
     * Scans the folder's children before removing the folder's own entry. The children's entries
     * are added first, so pendingTasks cannot become empty partway through the tree.
     */
    public static void removeScanTask(final BooksScanningService service, final File file) {
        service.scanFolder(file);
        service.pendingTasks.remove(file);
    }

    /**
     * Removing the deletedContentDir key lets the wait loop in runScan finish once the
     * removed-storage work is done.
     */
    public static void rescanRoots(final BooksScanningService service, final boolean silent) {
        service.queueLocalFiles(silent);
        service.pendingTasks.remove(deletedContentDir);
    }

    /**
     * Blocks the calling thread for 1.5 seconds, then checks for missing files without
     * dispatching.
     */
    public static void delayedRescan(final BooksScanningService service) {
        PackageUtils.sleep(1500L);
        service.queueLocalFiles(true);
    }
}
