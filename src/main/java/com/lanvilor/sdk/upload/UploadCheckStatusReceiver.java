/*
 * Turns broadcast commands into pause, resume or cancel calls on an UploadQueueThread. onReceive
 * reads the action, an optional upload id and an optional tag, then hands them to an UploadAction
 * run on BackgroundExecutor. The action targets one upload when an id is present, and otherwise
 * every upload sharing the tag.
 */
package com.lanvilor.sdk.upload;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import org.androidannotations.api.BackgroundExecutor;

public class UploadCheckStatusReceiver extends BroadcastReceiver {

    private final UploadQueueThread controller;

    public UploadCheckStatusReceiver(UploadQueueThread pController) {
        controller = pController;
    }

    /**
     * These protected wrappers are UploadAction's only route to the controller, so a subclass can
     * override them to change how each command is applied.
     */
    protected void cancelById(long itemId) {
        controller.cancelUpload(itemId);
    }

    protected void cancelByTag(String tag) {
        controller.cancelAll(tag);
    }

    protected void pauseById(long itemId) {
        controller.pauseUpload(itemId);
    }

    protected void pauseByTag(String tag) {
        controller.pauseAll(tag);
    }

    protected void resumeById(long itemId) {
        controller.resumeUpload(itemId);
    }

    protected void resumeByTag(String tag) {
        controller.resumeAll(tag);
    }

    private class UploadAction implements Runnable {

        String actionType;
        long uploadId;
        String uploadType;

        public UploadAction(String actionType, long uploadId, String uploadType) {
            this.actionType = actionType;
            this.uploadId = uploadId;
            this.uploadType = uploadType;
        }

        @Override
        public void run() {
            try {
                // An id of 0 or more takes priority and the tag is then ignored; an intent with
                // neither a non-negative id nor a non-empty tag does nothing.
                if (uploadId >= 0) {
                    // An action other than the three listed matches no case and is ignored; a null
                    // action makes the String switch throw NullPointerException, which the catch
                    // below logs.
                    switch (actionType) {
                        case "action.pause": {
                            pauseById(uploadId);
                            break;
                        }
                        case "action.resume": {
                            resumeById(uploadId);
                            break;
                        }
                        case "action.cancel": {
                            cancelById(uploadId);
                            break;
                        }
                    }
                } else if (!TextUtils.isEmpty(uploadType)) {
                    switch (actionType) {
                        case "action.pause": {
                            pauseByTag(uploadType);
                            break;
                        }
                        case "action.resume": {
                            resumeByTag(uploadType);
                            break;
                        }
                        case "action.cancel": {
                            cancelByTag(uploadType);
                            break;
                        }
                    }
                }
            } catch (Exception e) {
                Log.e(UploadAction.class.getName(), "Execute thread fail", e);
            }
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String actionType = intent.getStringExtra("action.type");
        // -1 stands for an absent id, which sends the action down the tag path.
        long uploadId = intent.getLongExtra("upload.id", -1L);
        String uploadType = intent.getStringExtra("upload.type");

        // Running the action on BackgroundExecutor keeps the controller calls off the thread that
        // delivers the broadcast.
        BackgroundExecutor.execute(new UploadAction(actionType, uploadId, uploadType));
    }
}
