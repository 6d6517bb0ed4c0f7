/*
 * Watches the external image and video media store tables and asks the upload manager to sync
 * whenever either one changes. An explicit start with the action "ACTION_SYNC_CAMERA_UPLOAD" also
 * triggers a sync. The uploadManager field is not set here; CameraUploadService_ assigns it before
 * this onCreate runs. The observer is registered in onCreate and unregistered in onDestroy.
 */
package com.lanvilor.upload;

import android.app.Service;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.IBinder;
import android.provider.MediaStore;

/**
 * Listens for media store changes and triggers camera upload on them.
 */
public class CameraUploadService extends Service {
    CameraUploadManager uploadManager;

    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        if (intent != null && "ACTION_SYNC_CAMERA_UPLOAD".equals(intent.getAction())) {
            uploadManager.sync();
        }

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(final Intent intent) {
        return null;
    }

    private MediaStoreObserver observer;

    @Override
    public void onCreate() {
        super.onCreate();
        // A Handler built without a looper binds to the thread running onCreate, which is the main
        // thread for a service, so onChange is delivered there.
        observer = new MediaStoreObserver(new Handler());
        final ContentResolver resolver = getContentResolver();
        // Passing true for descendants means changes to single item URIs under each table also
        // fire the observer.
        resolver.registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, observer);
        resolver.registerContentObserver(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, true, observer);
    }

    @Override
    public void onDestroy() {
        if (observer != null) {
            getContentResolver().unregisterContentObserver(observer);
        }

        super.onDestroy();
    }

    final class MediaStoreObserver extends ContentObserver {
        private CameraUploadService service;

        public MediaStoreObserver(final Handler handler) {
            super(handler);
            service = CameraUploadService.this;
        }

        @Override
        public void onChange(final boolean selfChange) {
            // selfChange is ignored, so each notification from either table leads to one sync
            // call.
            service.uploadManager.sync();
        }
    }
}
