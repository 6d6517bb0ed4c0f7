package com.lanvilor.upload;

import android.content.Intent;

import com.lanvilor.sdk.upload.UploadInfo;
import com.lanvilor.sdk.wrapper.Api;

import java.util.EnumSet;

/**
 * App-side handle on the upload queue for system events: asks whether uploads are waiting and
 * pauses or resumes every upload type at once, through the upload service's "uploads.change"
 * broadcast. Does nothing while the upload service is not bound.
 */
public final class UploadManager {
    private static final UploadManager INSTANCE = new UploadManager();

    /**
     * Uploads that are waiting to run: queued, waiting for a connection, or paused.
     */
    private static final EnumSet<UploadInfo.UploadStatus> PENDING = EnumSet.of(
            UploadInfo.UploadStatus.IN_QUEUE, UploadInfo.UploadStatus.WAIT_CONNECT,
            UploadInfo.UploadStatus.PAUSED);

    private UploadManager() {
    }

    public static UploadManager getInstance() {
        return INSTANCE;
    }

    public boolean hasPendingUploads() {
        return !Api.getInstance().getUploads(PENDING, null).isEmpty();
    }

    public void resumeUploads() {
        sendToAllTypes("action.resume");
    }

    public void pauseUploads() {
        sendToAllTypes("action.pause");
    }

    private static void sendToAllTypes(String action) {
        com.lanvilor.sdk.upload.UploadManager manager = Api.getInstance().getUploadManager();
        if (manager == null || !manager.isConnected()) {
            return;
        }
        for (Api.UploadType type : Api.UploadType.values()) {
            Intent intent = new Intent("uploads.change");
            intent.putExtra("action.type", action);
            intent.putExtra("upload.type", type.name());
            manager.getService().sendBroadcast(intent);
        }
    }
}
