/*
 * Static entry point that forwards to CameraUploadManager.getInstance, so callers reach the camera
 * upload manager through one class.
 */
package com.lanvilor.upload;

import android.content.Context;

/**
 * Hands out the camera upload manager.
 */
public final class CameraUploadManagerProvider {

    private CameraUploadManagerProvider() {
    }

    public static CameraUploadManager getInstance(Context context) {
        return CameraUploadManager.getInstance(context);
    }
}
