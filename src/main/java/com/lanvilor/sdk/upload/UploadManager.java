/*
 * Gives callers one shared handle on the upload service in the same process. It binds the service
 * on construction and keeps the reference delivered by the connection callback. An AtomicBoolean
 * marks a bind in progress so a second bind is not started. getService rebinds when needed, polls
 * up to one second for the connection, and throws IllegalStateException if it is still missing.
 * The other methods go through it to broadcast a cancel, count rows in the service's database, or
 * wipe the table and stop the service. ServiceConnection callbacks arrive on the main thread, so
 * waiting on that thread cannot see a connection made during the wait.
 */
package com.lanvilor.sdk.upload;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.IBinder;
import android.os.SystemClock;
import android.util.Log;

import java.util.EnumSet;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;

public class UploadManager {
    private static final String TAG = "UploadManager";

    private static UploadManager instance;

    private final Context context;
    private final UploadServiceConnection connection;
    /**
     * Written by the connection callbacks and read by any thread calling getService.
     */
    private volatile UploadService service = null;
    /**
     * True from the start of a bind until a callback arrives or the bind fails.
     */
    private final AtomicBoolean connecting = new AtomicBoolean(false);

    private UploadManager(Context context) {
        // Holding the application context keeps the singleton from retaining the caller's
        // Activity.
        this.context = context.getApplicationContext();
        this.connection = new UploadServiceConnection();
        bindService();
    }

    /**
     * When bindService returns false, no callback will come, so the flag is cleared to let a later
     * getService try again. It is also cleared before rethrowing an exception.
     */
    private void bindService() {
        connecting.set(true);
        try {
            Intent intent = new Intent(context, UploadService.class);
            if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
                connecting.set(false);
            }
        } catch (Exception e) {
            connecting.set(false);
            throw e;
        }
    }

    public static UploadManager getInstance(Context context) {
        if (instance == null) {
            synchronized (UploadManager.class) {
                if (instance == null) {
                    instance = new UploadManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * Broadcasts the cancel request through the service's context; getService may throw if the
     * service cannot be reached.
     */
    public void cancelUpload(long uploadID) {
        Intent intent = new Intent("uploads.change");
        intent.putExtra("action.type", "action.cancel");
        intent.putExtra("upload.id", uploadID);
        UploadService uploadService = getService();
        uploadService.sendBroadcast(intent);
    }

    /**
     * The null where clause deletes every upload row. The field is cleared before unbinding, so
     * isConnected is false at once and the next getService binds again.
     */
    public void reset() {
        UploadService uploadService = getService();
        SQLiteDatabase db = ((UploadDbHelper) uploadService.getUploadProvider()).getWritableDatabase();
        db.delete("uploads", null, null);
        if (this.service != null) {
            this.service = null;
            context.unbindService(connection);
        }
        Intent intent = new Intent(context, UploadService.class);
        context.stopService(intent);
    }

    /**
     * If not connected and no bind is in progress, the flag is claimed and a bind is started.
     * Otherwise the method only waits on the bind already running.
     */
    public UploadService getService() {
        if (!isConnected()) {
            Log.d(TAG, "Upload service not connected: try to start");
            if (this.connecting.compareAndSet(false, true)) {
                Log.d(TAG, "Upload service connected: rebinding");
                rebind();
            } else {
                Log.d(TAG, "Upload service connected: binding is already in progress");
            }

            Log.d(TAG, "Upload service connected: waiting for instance...");
            this.waitForService(1000);
        }

        if (!this.isConnected()) {
            throw new IllegalStateException("Upload service not connected. Getting instance failed");
        }
        return this.service;
    }

    /**
     * With a live service no new bind is made; its worker is woken instead.
     */
    public void rebind() {
        UploadService uploadService = service;
        if (uploadService == null) {
            bindService();
        } else {
            uploadService.startWorker(false);
        }
    }

    public boolean isConnected() {
        return this.service != null;
    }

    /**
     * Only the id column is fetched, and the row count is the result; an empty filter counts every
     * upload.
     */
    public int countUploads(EnumSet<UploadInfo.UploadStatus> statuses, String uploadType) {
        UploadService uploadService = this.getService();
        UploadDbHelper db = (UploadDbHelper) uploadService.getUploadProvider();
        Objects.requireNonNull(db);

        UploadDbHelper.StatusFilter statusFilter = new UploadDbHelper.StatusFilter(statuses, uploadType);
        Cursor cursor = db.getReadableDatabase().query(
                "uploads",
                new String[] { "id" },
                statusFilter.getSelection(),
                statusFilter.getSelectionArgs(),
                null,
                null,
                null
        );

        if (cursor != null) {
            try {
                return cursor.getCount();
            } finally {
                cursor.close();
            }
        }
        return 0;
    }

    /**
     * Checks every 100 ms, so a wait of 1000 makes about ten checks before returning false.
     */
    public boolean waitForService(long milliseconds) {
        long finish = System.currentTimeMillis() + milliseconds;
        while (this.service == null && System.currentTimeMillis() < finish) {
            SystemClock.sleep(100);
        }
        return this.service != null;
    }

    private class UploadServiceConnection implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            if (iBinder != null) {
                if (iBinder instanceof UploadService.UploadBinder) {
                    UploadService.UploadBinder binder = (UploadService.UploadBinder) iBinder;
                    UploadManager.this.service = binder.getService();
                    UploadManager.this.connecting.set(false);
                    Log.d(TAG, "Upload service connected");
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            Log.d(TAG, "Upload service disconnected");
            UploadManager.this.service = null;
            UploadManager.this.connecting.set(false);
        }
    }
}
