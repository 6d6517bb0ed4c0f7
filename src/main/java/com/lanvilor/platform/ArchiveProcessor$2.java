package com.lanvilor.platform;

import com.lanvilor.client.CloudFile;

/**
 * Extraction callback bound to one file, whose state is shared through ArchiveProcessor by source
 * id. The provider helpers for files, history, invites, local folders, notifications and shares that
 * an older version kept here stand in FileProcessor and the other processors.
 */
public class ArchiveProcessor$2 implements ArchiveProcessor.ExtractCallback {
    private CloudFile file;
    private boolean trackState;

    ArchiveProcessor$2(CloudFile file, boolean trackState) {
        this.file = file;
        this.trackState = trackState;
    }

    @Override
    public final void checkCancelled(int index) throws InterruptedException {
        // Cancellation is checked before an entry starts. Throwing here skips the entry.
        if (ArchiveProcessor.getState(file.getSourceId()) == ArchiveProcessor.ExtractState.CANCEL) {
            throw new InterruptedException();
        }
    }

    @Override
    public final void setState(int index, ArchiveProcessor.ExtractState state) {
        // Without trackState the shared state is left as it is, so a CANCEL stored for this id
        // stays in force.
        if (trackState) {
            ArchiveProcessor.setStates(state, file.getSourceId());
        }
    }
}
