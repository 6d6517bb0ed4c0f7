/*
 * Pauses playback when Android's audio-becoming-noisy broadcast arrives. Two separate background
 * tasks check the PlaybackController and BackgroundPlayer singletons. Each task pauses its player
 * only if that player is playing or preparing, so an idle player is left as it is.
 */
package com.lanvilor.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lanvilor.components.BackgroundPlayer;
import com.lanvilor.components.PlaybackController;
import com.lanvilor.sdk.wrapper.utils.PackageUtils;

public class MusicIntentReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context ctx, Intent intent) {
        if (intent.getAction().equals(android.media.AudioManager.ACTION_AUDIO_BECOMING_NOISY)) {

            PackageUtils.runInBackground(new Runnable() {
                @Override
                public void run() {
                    PlaybackController player = PlaybackController.getInstance();
                    if (player.isPlaying() || player.isPreparing()) {
                        player.pause();
                    }
                }
            });

            PackageUtils.runInBackground(new Runnable() {
                @Override
                public void run() {
                    BackgroundPlayer player = BackgroundPlayer.getInstance();
                    if (player.isPlaying() || player.isPreparing()) {
                        player.pause();
                    }
                }
            });
        }
    }

}
