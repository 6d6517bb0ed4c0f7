/*
 * Snackbar action: sends BROADCAST_CHANGE_SETTINGS through the local broadcast manager, then
 * finishes the owner's SearchActivity.
 */
package com.lanvilor.activities;

import android.content.Intent;

import com.lanvilor.sdk.wrapper.utils.PackageUtils;

public final class FinishAfterSettingsRunnable implements Runnable {
    public final DownloadLocationMessage owner;
    public FinishAfterSettingsRunnable(DownloadLocationMessage owner) {
        this.owner = owner;
    }

    @Override public void run() {
        PackageUtils.getLocalBroadcastManager().sendBroadcast(new Intent("BROADCAST_CHANGE_SETTINGS"));
        // The check skips calling finish again on an activity that is already finishing.
        if (!this.owner.activity.isFinishing()) {
            this.owner.activity.finish();
        }
    }

}
