/*
 * Receives broadcasts and only writes each intent's string form to the error log under its class
 * name tag. It starts no upload and changes no state.
 */
package com.lanvilor.upload;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lanvilor.utils.Logger;

/**
 * Logs the received media intent.
 */
@Deprecated
public class MediaAddedBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(final Context context, final Intent intent) {
        Logger.e("MediaAddedBroadcastReceiver", intent.toString());
    }
}
