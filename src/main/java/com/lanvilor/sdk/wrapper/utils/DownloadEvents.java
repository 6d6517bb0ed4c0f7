package com.lanvilor.sdk.wrapper.utils;

import android.content.Intent;

/**
 * Local broadcasts about downloads started by the app itself, in the form of the download
 * controller's own broadcasts (the task id under "dm_file_id").
 */
public class DownloadEvents {

    public static final String ACTION_DOWNLOAD_STARTED = "download_started";

    /**
     * Tells local receivers that the download with this task id was queued; a null id (the
     * download could not be added) sends nothing.
     */
    public static void onStarted(Long downloadId) {
        if (downloadId == null) {
            return;
        }
        Intent intent = new Intent(ACTION_DOWNLOAD_STARTED);
        intent.putExtra("dm_file_id", downloadId.longValue());
        PackageUtils.getLocalBroadcastManager().sendBroadcast(intent);
    }
}
