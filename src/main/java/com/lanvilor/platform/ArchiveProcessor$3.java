package com.lanvilor.platform;


import com.lanvilor.client.CloudFile;

import java.util.Map;

public class ArchiveProcessor$3 implements ArchiveProcessor.ExtractCallback {
    /**
     * Maps an archive item index to its CloudFile. Indices not in the map are ignored by both
     * callbacks.
     */
    private Map itemMap;

    ArchiveProcessor$3(Map map) {
        this.itemMap = map;
    }

    @Override
    public final void setState(int index, ArchiveProcessor.ExtractState state) {
        CloudFile sourceFile = (CloudFile) this.itemMap.get(index);
        if (sourceFile != null) {
            ArchiveProcessor.setStates(state, sourceFile.getSourceId());
        }
    }

    @Override
    public final void checkCancelled(int index) throws InterruptedException {
        CloudFile sourceFile = (CloudFile) this.itemMap.get(index);
        // The CANCEL state is set from outside through setStates. It is checked only before an
        // entry starts.
        if (sourceFile != null && ArchiveProcessor.getState(sourceFile.getSourceId()) == ArchiveProcessor.ExtractState.CANCEL) {
            throw new InterruptedException();
        }
    }
}
