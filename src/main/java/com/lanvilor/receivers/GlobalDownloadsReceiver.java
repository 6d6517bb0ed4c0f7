/*
 * Turns a download-status broadcast into local progress and state broadcasts plus content-change
 * notifications. The status integer is mapped to a DownloadState, and a switch does the work for
 * each state. A ready download is re-broadcast locally, a downloading one reports byte progress,
 * and a completed one schedules background completion and file-size tasks and collects the URIs
 * whose content changed. Every state except downloading then sends a state broadcast and passes
 * the collected URIs, together with the downloads URI, to one notification call.
 */
package com.lanvilor.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.lanvilor.provider.CloudContract;
import com.lanvilor.sdk.download.core.DownloadState;
import com.lanvilor.sdk.wrapper.utils.PackageUtils;
import com.lanvilor.views.items.IProgressItem;
import com.lanvilor.views.items.ProgressStates;
import com.lanvilor.views.items.UpdateProgressReceiver;

import app.sync2.NotifyChangeController;

import java.util.HashSet;

import tasks.FileSizeTask;

import downloads.DownloadCompleteRunnable;

public class GlobalDownloadsReceiver extends BroadcastReceiver {

    public static final int DEFAULT_FLAG = 0;

    @Override
    public void onReceive(final Context context, final Intent intent) {
        // Collects the URIs to notify in a set, so duplicates are dropped; only the completed case
        // adds to it before the downloads URI is added below.
        final HashSet<Uri> notifyUris = new HashSet<Uri>(8);

        final String id = intent.getStringExtra("source_id");
        final String downloadPath = intent.getStringExtra("destination");
        final int statusValue = intent.getIntExtra("status", 0);
        final DownloadState state = DownloadState.getDownloadState(statusValue);

        switch (state) {
            case READY:
                PackageUtils.getLocalBroadcastManager().sendBroadcast(new Intent("upload_status_proceed")
                    .putExtra("download_state", state)
                    .putExtra("destination", downloadPath)
                    .putExtra("source_id", id));
                break;

            case DOWNLOADING: {
                // Both sizes default to 0 when the extras are absent, so a broadcast without them
                // reports 0 of 0 bytes.
                final long loadedBytes = intent.getLongExtra(
                    "loaded_size", 0L);
                final long totalBytes = intent.getLongExtra(
                    "max_size", 0L);

                UpdateProgressReceiver.sendProgressBroadcast(
                    id, IProgressItem.ProgressType.DOWNLOADING, loadedBytes, totalBytes);
                break;
            }

            case COMPLETED: {
                final String title =
                    intent.getStringExtra("filename");
                final long bytesRead =
                    intent.getLongExtra("loaded_size", 0L);

                PackageUtils.runInBackground(new DownloadCompleteRunnable(id, downloadPath, title));
                notifyUris.add(CloudContract.FolderUris.getMediaStoreUri());
                notifyUris.add(CloudContract.Files2.getSearchCategoriesUri());
                notifyUris.add(CloudContract.Files2.getSearchOrFolderUri(false, id));
                PackageUtils.runInBackground(new FileSizeTask(title, downloadPath, bytesRead));
                break;
            }
        }

        // Downloading updates skip this block, so frequent progress ticks never trigger content
        // notifications. Every other state, including states the switch ignores, still sends a
        // state broadcast and notifies the downloads list.
        if (state != DownloadState.DOWNLOADING) {
            final IProgressItem.ProgressState progressState = ProgressStates.fromDownloadState(state);
            UpdateProgressReceiver.sendStateBroadcast(id, IProgressItem.ProgressType.DOWNLOADING, progressState);
            notifyUris.add(CloudContract.Downloads.getDownloadsUri());
            NotifyChangeController.getInstance().notifyChanges(notifyUris);
        }
    }
}
