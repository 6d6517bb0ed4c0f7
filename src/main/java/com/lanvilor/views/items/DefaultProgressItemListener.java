/*
 * Provides one shared, stateless listener that passes item progress changes on to
 * ContentsLogic.onProgress.
 */
package com.lanvilor.views.items;

import com.lanvilor.logic.ContentsLogic;

public class DefaultProgressItemListener implements IProgressItem.ProgressListener {

    private static final IProgressItem.ProgressListener INSTANCE = new DefaultProgressItemListener();

    public static IProgressItem.ProgressListener getInstance() {
        return INSTANCE;
    }

    @Override
    public void onProgressChanged(IProgressItem item, IProgressItem.ProgressType type,
                                  IProgressItem.ProgressState state, String itemSourceId,
                                  String currentSourceId) {
        // The item and state arguments are dropped; only the type and the two source IDs reach
        // ContentsLogic.
        ContentsLogic.onProgress(type, itemSourceId, currentSourceId);
    }
}
