package com.lanvilor.upload;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.lanvilor.CloudActivity_;
import com.lanvilor.prefs.CameraUploadPrefs;
import com.lanvilor.prefs.PrefsHolder;
import com.lanvilor.sdk.client.ConnectionHelper;
import com.lanvilor.sdk.wrapper.Api;
import com.lanvilor.sdk.wrapper.utils.PackageUtils;
import com.lanvilor.utils.Log;

import java.io.File;
import java.util.ArrayList;

/**
 * Camera upload: while it is switched on, the photos (and, unless photos only, the videos) that
 * the camera added since the last run are uploaded to the chosen cloud folder.
 */
public final class CameraUploadManager {

    private static final String TAG = "CameraUploadManager";

    private static volatile CameraUploadManager instance;

    private final Context context;

    private CameraUploadManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static CameraUploadManager getInstance() {
        return getInstance(PackageUtils.getAppContext());
    }

    static CameraUploadManager getInstance(Context context) {
        if (instance == null) {
            synchronized (CameraUploadManager.class) {
                if (instance == null) {
                    instance = new CameraUploadManager(context);
                }
            }
        }
        return instance;
    }

    private static CameraUploadPrefs prefs() {
        return PrefsHolder.getCachePrefs();
    }

    /**
     * Starts the camera upload service when camera upload is switched on; returns whether it is.
     */
    public static boolean startIfEnabled() {
        if (!prefs().cameraUploadActive().getOr(false)) {
            return false;
        }
        Context context = PackageUtils.getAppContext();
        context.startService(new Intent(context, CameraUploadService_.class).setAction("ACTION_SYNC_CAMERA_UPLOAD"));
        return true;
    }

    /**
     * Queues the camera files added since the last sync. Nothing happens while camera upload is off,
     * without a target folder, or off Wi-Fi when Wi-Fi only is set.
     */
    public synchronized void sync() {
        CameraUploadPrefs prefs = prefs();
        if (!prefs.cameraUploadActive().getOr(false)) {
            return;
        }
        String folderId = prefs.cameraUploadFolderId().get();
        if (TextUtils.isEmpty(folderId)) {
            return;
        }
        if (prefs.cameraUploadWifiOnly().getOr(false) && !ConnectionHelper.isWifiConnected()) {
            return;
        }
        long since = prefs.cameraUploadLastTimestamp().getOr(0L);
        long newest = since;
        ArrayList<Api.FileEntry> entries = new ArrayList<>();
        newest = Math.max(newest, collect(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, since, entries));
        if (!prefs.cameraUploadPhotosOnly().getOr(false)) {
            newest = Math.max(newest, collect(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, since, entries));
        }
        if (!entries.isEmpty()) {
            Log.debug(TAG, "Queue camera files: ", entries.size());
            Api.addFilesUpload(Api.getInstance(), entries, folderId, Api.UploadType.CAMERA_UPLOAD,
                    new Intent(context, CloudActivity_.class));
        }
        prefs.cameraUploadLastTimestamp().put(newest);
    }

    /**
     * Adds the camera files (under a DCIM folder) added after the given time, in seconds since
     * the epoch, and returns the newest time seen.
     */
    private long collect(Uri contentUri, long since, ArrayList<Api.FileEntry> entries) {
        long newest = since;
        String[] projection = {MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA,
                MediaStore.MediaColumns.DATE_ADDED};
        try (Cursor cursor = context.getContentResolver().query(contentUri, projection,
                MediaStore.MediaColumns.DATE_ADDED + ">? AND " + MediaStore.MediaColumns.DATA + " LIKE ?",
                new String[]{String.valueOf(since), "%/DCIM/%"}, MediaStore.MediaColumns.DATE_ADDED)) {
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String path = cursor.getString(1);
                    if (!TextUtils.isEmpty(path)) {
                        File file = new File(path);
                        if (file.isFile()) {
                            entries.add(new Api.FileEntry(cursor.getLong(0), file));
                        }
                    }
                    newest = Math.max(newest, cursor.getLong(2));
                }
            }
        } catch (RuntimeException e) {
            Log.error(TAG, e.getMessage(), e);
        }
        return newest;
    }

    /**
     * Cancels the camera uploads that are queued or running.
     */
    public void cancelUploads(boolean all) {
        Api.getInstance().cancelUploads(Api.UploadType.CAMERA_UPLOAD);
    }
}
