/*
 * Plays a video locally for the full-screen screen as a single shared instance. prepare resets the
 * video size, arms a one-time start and sets the source URI, resolving a cloud source's stream
 * address on a background thread first. Each attached MediaPlayer reports size and info changes
 * here, and they are passed on to the PlaybackListener, whose SurfaceHolder becomes the player's
 * display whenever a player or a listener arrives. Playback begins only when the view calls
 * startPlayback after preparation.
 */
package com.lanvilor.components;

import android.media.MediaPlayer;
import android.net.Uri;
import android.text.TextUtils;
import android.view.SurfaceHolder;

import com.lanvilor.core.CastUrlResolver;
import com.lanvilor.core.PlayerType;
import com.lanvilor.sdk.wrapper.utils.PackageUtils;
import com.lanvilor.utils.LocalFileUtils;
import com.lanvilor.views.PlaybackListener;

/**
 * The video player of the full-screen screen: a local player that draws on the surface of its
 * PlaybackListener and starts once its view shows the video.
 */
public final class BackgroundPlayer extends LocalPlayer implements MediaPlayer.OnVideoSizeChangedListener,
        MediaPlayer.OnInfoListener {

    /**
     * Created on first use by getInstance and kept for the life of the process.
     */
    private static BackgroundPlayer instance;

    private PlaybackListener playbackListener;
    private String sourceId;
    /**
     * Set by prepare and cleared by the first startPlayback that finds the source prepared.
     */
    private boolean startPending;
    /**
     * Zero until the player reports a size for the current source; prepare resets both.
     */
    private int videoWidth;
    private int videoHeight;

    private BackgroundPlayer() {
    }

    public static synchronized BackgroundPlayer getInstance() {
        if (instance == null) {
            instance = new BackgroundPlayer();
        }
        return instance;
    }

    public void setPlayerListener(IMediaPlayer.PlayerListener listener) {
        setListener(listener);
    }

    public void setPlaybackListener(PlaybackListener listener) {
        playbackListener = listener;
        // A player already attached is pointed at the new listener's surface at once.
        onSurfaceCreated();
    }

    public String getSourceId() {
        return sourceId;
    }

    /**
     * Opens the source: the given URI, else the local path, else the cloud file's stream address.
     */
    public void prepare(final String sourceId, final Uri uri) {
        // The source id is stored first so a background resolve for an earlier source can tell it
        // is stale.
        this.sourceId = sourceId;
        startPending = true;
        videoWidth = 0;
        videoHeight = 0;
        if (uri != null) {
            setUri(uri);
        } else if (LocalFileUtils.isLocalPath(sourceId)) {
            setUri(Uri.parse(sourceId));
        } else {
            // Resolving a stream address may block, so it runs off the UI thread; setUri then runs
            // back on the UI thread.
            PackageUtils.runInBackground(new Runnable() {
                @Override
                public void run() {
                    final Uri resolved = CastUrlResolver.getInstance().resolve(sourceId, false);
                    // Drops the result when prepare was called again for another source meanwhile,
                    // or when nothing was resolved, in which case no URI is set.
                    if (resolved != null && TextUtils.equals(sourceId, BackgroundPlayer.this.sourceId)) {
                        PackageUtils.runInUIThread(new Runnable() {
                            @Override
                            public void run() {
                                setUri(resolved);
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * The view starts playback (startPlayback) once it shows the prepared video.
     */
    @Override
    protected boolean startsWhenPrepared() {
        return false;
    }

    @Override
    protected void onAttached(MediaPlayer player) {
        // Size and info reports of each new MediaPlayer come here, and its display is set if a
        // surface is already known.
        player.setOnVideoSizeChangedListener(this);
        player.setOnInfoListener(this);
        onSurfaceCreated();
    }

    public boolean isPlaying() {
        // State 4 is playing in the IMediaPlayer state codes.
        return getState() == 4;
    }

    public boolean isPreparing() {
        // State 2 is preparing in the IMediaPlayer state codes.
        return getState() == 2;
    }

    public boolean hasVideo() {
        return videoWidth > 0 && videoHeight > 0;
    }

    /**
     * Starts the prepared source once; later calls leave a pause alone.
     */
    public void startPlayback() {
        // Does nothing before preparation, so the view can call it again once the source is ready.
        if (startPending && isPrepared()) {
            startPending = false;
            play();
        }
    }

    public synchronized void onSurfaceCreated() {
        // The listener is read once into a local so a concurrent setPlaybackListener can't change
        // it between the null check and its use.
        PlaybackListener l = playbackListener;
        SurfaceHolder holder = l != null ? l.getSurfaceHolder() : null;
        // Both a player and a surface are needed; whichever arrives last sets the display.
        if (mediaPlayer != null && holder != null) {
            mediaPlayer.setDisplay(holder);
        }
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        // The size is stored before the listener is told, so it reads the new values through
        // getVideoWidth and getVideoHeight.
        videoWidth = width;
        videoHeight = height;
        PlaybackListener l = playbackListener;
        if (l != null) {
            l.onVideoSizeChanged();
        }
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        PlaybackListener l = playbackListener;
        // Without a listener the info is reported as not handled.
        return l != null && l.onInfo(what);
    }

    public int getVideoWidth() {
        return videoWidth;
    }

    public int getVideoHeight() {
        return videoHeight;
    }

    public long getCurrentPosition() {
        return getPosition();
    }

    public int getBufferPercent() {
        return getBufferProgress();
    }

    @Override
    public PlayerType getPlayerType() {
        return PlayerType.PLAYER;
    }
}
