package com.artifex.mupdfdemo;

import com.lanvilor.SelectedItems;
import com.lanvilor.syncadapter.SyncService;
import com.lanvilor.utils.LocalBroadcast;

import events.BusProvider;

/**
 * Runnable shared by several callers; kind picks the job and target must be the type that case
 * casts to.
 */
public final class RunnableGroup implements Runnable {
    public final int kind;
    public final Object target;

    public RunnableGroup(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 3:
                // Undo of a trash action: the trashed items are restored at once.
                SyncService.instantRestore((SelectedItems) target, true, false);
                return;
            case 4:
                // A connection-state change is announced on the bus (posted from the main thread).
                BusProvider.getInstance().post(target);
                return;
            case 5:
                // target is the action of the local broadcast to send.
                LocalBroadcast.sendBroadcastAction((String) target);
                return;
            default:
                throw new IllegalArgumentException("Unknown kind " + kind);
        }
    }
}
