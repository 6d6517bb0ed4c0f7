/*
 * Scans a list of files one at a time through a MediaScannerConnection. Connecting starts the
 * first scan, and each completion starts the next until index reaches the end, then the connection
 * is closed. With two paths the sequence is scan 0, scan 1, then disconnect; with no paths it
 * disconnects at once.
 */
package com.lanvilor.utils;

import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;

import java.util.Objects;

class MediaScanner implements MediaScannerConnection.MediaScannerConnectionClient {
    final ScanCompletionListener listener;
    /**
     * Never assigned in this class; it must be set before the connection reports connected, or
     * scanNext throws NullPointerException.
     */
    MediaScannerConnection connection;
    int index;
    final String[] paths;
    final String[] mimeTypes;

    MediaScanner(String[] paths, String[] mimeTypes, ScanCompletionListener listener) {
        this.paths = paths;
        this.mimeTypes = mimeTypes;
        this.listener = listener;
    }

    @Override
    public void onMediaScannerConnected() {
        scanNext();
    }

    @Override
    public void onScanCompleted(String path, Uri uri) {
        ScanCompletionListener scanCompletionListener = this.listener;
        if (scanCompletionListener != null) {
            // A non-null listener must be a ScanCompletedNoOp, or the cast throws
            // ClassCastException.
            Objects.requireNonNull((ScanCompletedNoOp) scanCompletionListener);
            int i = SandboxUtils.INIT_MARKER;
            Log.info("SandboxUtils", "File added to MediaService: ", path);
            AppContext.getApplication().sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", uri));
        }
        scanNext();
    }

    void scanNext() {
        int current = this.index;
        String[] pathList = this.paths;
        if (current < pathList.length) {
            String[] mimeTypeList = this.mimeTypes;
            // mimeTypes, when given, must be at least as long as paths; when it is null, null is
            // passed as the MIME type.
            this.connection.scanFile(pathList[current], mimeTypeList != null ? mimeTypeList[current] : null);
            this.index++;
            return;
        }
        this.connection.disconnect();
    }
}
