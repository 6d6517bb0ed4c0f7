/*
 * Plays a video full screen from the shared BackgroundPlayer and finishes when playback reports
 * ready or stopped. The VideoFullscreenActivity_ subclass fills playerView and the source fields
 * during onCreate, so fullscreenController is created after setContentView. The player is attached
 * in onResume and detached in onPause, and the system bars follow the visibility of the player
 * controls.
 */
package com.lanvilor.activities;

import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.FragmentActivity;

import com.lanvilor.activities.helpers.FullscreenController;
import com.lanvilor.app.R;
import com.lanvilor.components.BackgroundPlayer;
import com.lanvilor.views.PlaybackListener;
import com.lanvilor.views.VideoPlayerView;

public class VideoFullscreenActivity extends FragmentActivity {

    /**
     * Set when the layout is inflated, through the subclass's onViewChanged.
     */
    protected VideoPlayerView playerView;

    /**
     * Read from intent extras and reloaded when a new intent arrives.
     */
    protected String sourceId, relatedSourceId, localFilePath;

    private FullscreenController fullscreenController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_fullscreen);

        // Runs after setContentView, by which point playerView has been bound.
        fullscreenController = FullscreenController.create(this, playerView, 6);
        fullscreenController.init();
    }

    /**
     * Подписываемся на нужные колбеки от плеера
     */
    final void bindPlayerListener() {
        final VideoFullscreenActivity activity = this;
        playerView.setControlsListener(new VideoPlayerView.ControlsListener() {

            @Override
            public void onControlsVisibilityChanged(boolean controlsVisible) {
                if (controlsVisible) {
                    activity.fullscreenController.showSystemUi();
                } else {
                    activity.fullscreenController.hideSystemUi();
                }
            }

            @Override
            public void onPlaybackReady() {
                activity.finish();
            }

            @Override
            public void onPlaybackStopped() {
                activity.finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Attaches on every resume using the current fields, so extras delivered through
        // onNewIntent take effect here.
        playerView.attachPlayerWithSource(BackgroundPlayer.getInstance(), sourceId, relatedSourceId, localFilePath);
    }

    @Override
    protected void onPause() {
        playerView.detachPlayer();
        // Clears the player's listener, so the shared player keeps no callback into this paused
        // activity.
        BackgroundPlayer.getInstance().setPlaybackListener((PlaybackListener) null);
        super.onPause();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Only replaces the intent. In the subclass this reloads the extras, which the next
        // onResume uses.
        setIntent(intent);
    }
}
