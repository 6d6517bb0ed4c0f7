package com.artifex.mupdfdemo;

import app.actions.CallbackTask;
import app.actions.TrashHelper;

import com.lanvilor.SelectedItems;

/**
 * Runnable group with one captured value: kind picks the action. Kind 2 (TrashHelper.removeFromTrash):
 * every selected trash entry gets a CallbackTask kind 0, which marks it deleting (files through the
 * trash file URI, folders through the trash folder URI).
 */
public final class RemoveFromTrashRunnable implements Runnable {
    public final int kind;
    public final Object target;
    public final Object value;

    public RemoveFromTrashRunnable(Object target, Object value, int kind) {
        this.kind = kind;
        this.target = target;
        this.value = value;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 2: {
                TrashHelper hTrash = (TrashHelper) target;
                SelectedItems items = (SelectedItems) value;
                for (String fileId : items.getFileSourceIds()) {
                    android.support.v4.media.SafeTaskRunner.execute(new CallbackTask(hTrash, fileId, true, 0));
                }
                for (String folderId : items.getFolderSourceIds()) {
                    android.support.v4.media.SafeTaskRunner.execute(new CallbackTask(hTrash, folderId, false, 0));
                }
                return;
            }
            default:
                throw new IllegalStateException("Unknown kind " + kind);
        }
    }
}
