/*
 * Supplies either a writer for a new log file (type 0) or the directory that logs go into (any
 * other type). Type 0 gets its folder from CACHE_DIR_PROVIDER, names the file after the current
 * time, and passes the opened writer to a CleanupTask run through SafeTaskRunner. The writer is
 * null whenever the permission, the folder or the file cannot be obtained.
 */
package com.lanvilor.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import app.async.TaskErrorHandler;
import app.async.TaskWrapper;
import app.async.Threads;
import app.dispatch.CleanupTask;
import app.tasks2.ValueCallable;

public final class LogWriterOrCacheDirProvider implements ValueCallable {
    public static final LogWriterOrCacheDirProvider CACHE_DIR_PROVIDER = new LogWriterOrCacheDirProvider(1);
    public static final LogWriterOrCacheDirProvider LOG_WRITER_PROVIDER = new LogWriterOrCacheDirProvider(0);
    public final int type;

    public LogWriterOrCacheDirProvider(int type) {
        this.type = type;
    }

    @Override
    public final Object call() {
        File file;
        switch (this.type) {
            case 0:
                int i = Log.ZERO;
                OutputStreamWriter outputStreamWriter = null;
                // Log files go to the app's cache folder on the shared storage.
                File logDir;
                // Without the storage permission nothing is created and null is returned.
                if (!AppContext.hasPermission(StorageUtils.STORAGE_PERMISSION)) {
                    Log.error("LOG", "No write permission");
                } else if (LocalFileUtils.ensureDirectory(logDir = (File) CACHE_DIR_PROVIDER.call())) {
                    long currentTimeMillis = System.currentTimeMillis();
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ENGLISH);
                    // The name is 15 timestamp characters plus ".log", which gives at most one
                    // distinct file per second.
                    File logFile = new File(logDir, simpleDateFormat.format(new Date(currentTimeMillis)) + ".log");
                    try {
                        // A false result only means the file already exists. It is still opened in
                        // append mode, so two calls within the same second write to the same file.
                        if (!logFile.createNewFile()) {
                            Log.warn("LOG", "Log file exists: ", logFile);
                        }
                        OutputStreamWriter logWriter = new OutputStreamWriter(new FileOutputStream(logFile, true));
                        Log.warn("LOG", "Create log file: ", logFile);
                        // The writer that is returned also goes to the cleanup task, together with
                        // the value 4.
                        CleanupTask cleanupTask = new CleanupTask(logWriter, 4);
                        int threadsState = Threads.ZERO;
                        TaskWrapper wrap = TaskWrapper.wrap(cleanupTask);
                        wrap.setErrorHandler(TaskErrorHandler.instance);
                        android.support.v4.media.SafeTaskRunner.execute(wrap);
                        outputStreamWriter = logWriter;
                    } catch (IOException e) {
                        Object[] messageParts = {"Log failed: ", e.getMessage()};
                        // On failure the error is logged and outputStreamWriter stays null.
                        Log.error("LOG", new Log.LazyMessage(messageParts), e);
                    }
                }
                return outputStreamWriter;
            default:
                String permission = StorageUtils.STORAGE_PERMISSION;
                File[] externalCacheDirs = AppContext.getApplication().getExternalCacheDirs();
                int threadsInit = Threads.ZERO;
                File cacheDir = externalCacheDirs[0];
                // When the first cache directory is null, the first external media directory is
                // used instead.
                if (cacheDir == null) {
                    file = AppContext.getApplication().getExternalMediaDirs()[0];
                } else {
                    file = cacheDir;
                }
                return file;
        }
    }
}
