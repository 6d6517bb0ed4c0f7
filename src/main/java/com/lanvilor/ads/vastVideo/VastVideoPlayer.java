package com.lanvilor.ads.vastVideo;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.widget.MediaController;
import android.widget.VideoView;

import java.util.ArrayList;
import java.util.List;

/**
 * VideoView that passes playback completion to any number of listeners and suppresses playback
 * errors.
 */
public class VastVideoPlayer extends VideoView {
    private final List<CompletionListener> listeners = new ArrayList<CompletionListener>(1);

    public VastVideoPlayer(Context context) {
        super(context);
        initPlayer();
    }

    public VastVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPlayer();
    }

    public VastVideoPlayer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPlayer();
    }

    private void initPlayer() {
        new MediaController(getContext()).setAnchorView(this);

        final VastVideoPlayer videoPlayer = this;

        // Calls super because this class's own setOnCompletionListener always throws.
        super.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            // Notify the registered listeners after the end of playback.
            @Override public final void onCompletion(MediaPlayer mp) {
                // reset() returns the player to idle and the display is bound again before the
                // listeners run.
                mp.reset();
                mp.setDisplay(videoPlayer.getHolder());

                // Listeners run in the order they were added. None is ever removed.
                for (final CompletionListener listener : listeners) {
                    listener.onPlaybackCompleted();
                }
            }
            });

        // Playback errors are swallowed so that no error dialog is shown.
        super.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override public final boolean onError(MediaPlayer mp, int what, int extra) {
                // Returning true marks the error handled. VideoView then shows no dialog and does
                // not call the completion listener, so listeners never hear of a failed playback.
                return true;
            }
        });
    }

    /**
     * Notice that you have to register your listener with
     * {@link #addCompletionListener(CompletionListener)}.
     */
    @Override public void setOnCompletionListener(MediaPlayer.OnCompletionListener mp) {
        // Always throws, so the internal listener set in initPlayer cannot be replaced.
        throw new UnsupportedOperationException();
    }

    // Register another listener for the main player end of playback. Do not use {@link
    // #setOnCompletionListener}
    public final void addCompletionListener(CompletionListener listener) {
        listeners.add(listener);
    }

    // You can not overwrite the video view listener, use the following instead.
    public interface CompletionListener {
        void onPlaybackCompleted();
    }
}
