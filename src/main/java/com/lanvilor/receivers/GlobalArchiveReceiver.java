/*
 * Turns archive extraction broadcasts into progress item broadcasts: the source id and state name
 * are read from the intent, the extraction state is mapped to a progress state, and either a
 * progress update or a state change is rebroadcast.
 */
package com.lanvilor.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lanvilor.platform.ArchiveProcessor;
import com.lanvilor.views.BaseCancellableProgressView;
import com.lanvilor.views.items.IProgressItem;
import com.lanvilor.views.items.UpdateProgressReceiver;

public class GlobalArchiveReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String globalSourceId = intent.getStringExtra("sourceId");
        // valueOf throws if the state name matches no constant or is missing.
        ArchiveProcessor.ExtractState state = ArchiveProcessor.ExtractState.valueOf(intent.getStringExtra("state"));
        IProgressItem.ProgressState progressState = BaseCancellableProgressView.archiveStateToProgress(state);

        if (progressState == IProgressItem.ProgressState.PROGRESS) {
            // Any in-progress state is reported as a fixed 0 of 100, not the real amount done.
            UpdateProgressReceiver.sendProgressBroadcast(globalSourceId, IProgressItem.ProgressType.ARCHIVE_PROCESS, 0, 100);
        } else {
            UpdateProgressReceiver.sendStateBroadcast(globalSourceId, IProgressItem.ProgressType.ARCHIVE_PROCESS, progressState);
        }

    }

}
