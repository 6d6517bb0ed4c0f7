/*
 * Drives one android.media.MediaPlayer at a time and reports each move of an integer state to the
 * listener. setUri releases any earlier player, builds a fresh one with this object as all four
 * callbacks, and starts asynchronous preparation in state 2. onPrepared then moves to 3 and,
 * unless pause() came first, to 4 through play(). Each callback compares its player with the
 * mediaPlayer field, so events from a released player are dropped. Subclasses can hold back
 * autoplay with startsWhenPrepared and set up each new player in onAttached.
 */
package com.lanvilor.components;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;

import com.lanvilor.core.PlayerType;
import com.lanvilor.sdk.wrapper.utils.PackageUtils;
import com.lanvilor.utils.Logger;

/**
 * Plays a URI on the device with android.media.MediaPlayer. Setting a URI prepares it and starts
 * playback once prepared (2 -> 3 -> 4), unless a pause came first.
 */
public class LocalPlayer implements UriPlayer, MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnBufferingUpdateListener {

    /**
     * Created lazily by getInstance; the protected constructor lets subclasses be built without
     * going through it.
     */
    private static LocalPlayer instance;

    protected MediaPlayer mediaPlayer;
    private IMediaPlayer.PlayerListener listener;
    /**
     * 0 before a source or after release, 2 while preparing, 3 prepared, 4 started, 5 paused, 6
     * stopped, 7 completed, 10 error, as the methods below set them.
     */
    private int state = 0;
    private int bufferProgress = 0;
    /**
     * Read once by onPrepared; pause() clears it and play() sets it, both only while in state 2.
     */
    private boolean playWhenPrepared = true;
    /**
     * Set only by a pause() during preparation, so that onPrepared ends in 5 instead of staying at
     * 3.
     */
    private boolean pauseRequested = false;

    protected LocalPlayer() {
    }

    public static synchronized LocalPlayer getInstance() {
        if (instance == null) {
            instance = new LocalPlayer();
        }
        return instance;
    }

    public void setListener(IMediaPlayer.PlayerListener listener) {
        this.listener = listener;
    }

    @Override
    public synchronized void setUri(Uri uri) {
        // With the old player released and replaced, its late callbacks fail the mp == mediaPlayer
        // checks.
        releasePlayer();
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
        mediaPlayer.setOnBufferingUpdateListener(this);
        // Reset for every source, so a pause given to the previous source does not carry over.
        playWhenPrepared = startsWhenPrepared();
        pauseRequested = false;
        bufferProgress = 0;
        try {
            // A path (no scheme) or a file: URI is opened as a file, anything else by its URI.
            if (uri.getScheme() == null || "file".equals(uri.getScheme())) {
                mediaPlayer.setDataSource(uri.getPath());
            } else {
                mediaPlayer.setDataSource(PackageUtils.getAppContext(), uri);
            }
            onAttached(mediaPlayer);
            // State 2 is set before prepareAsync, so a play() or pause() that comes before
            // onPrepared is only recorded in the flags and is not sent to an unprepared player.
            setState(2);
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            Logger.error("LocalPlayer", "Cannot open " + uri, e);
            // Routed through onError, so a source that cannot be opened ends in state 10 and
            // reaches the listener the same way as a playback error.
            onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }
    }

    /**
     * Whether a new source plays as soon as it is prepared.
     */
    protected boolean startsWhenPrepared() {
        return true;
    }

    /**
     * Called with a new MediaPlayer before it prepares.
     */
    protected void onAttached(MediaPlayer player) {
    }

    /**
     * Every state change passes through here; the listener is read once into a local, so a
     * concurrent setListener(null) cannot cause a null dereference between the check and the call.
     */
    protected final void setState(int state) {
        this.state = state;
        IMediaPlayer.PlayerListener l = listener;
        if (l != null) {
            l.onPlayerStateChanged(this, state);
        }
    }

    @Override
    public synchronized void onPrepared(MediaPlayer mp) {
        if (mp != mediaPlayer) {
            return;
        }
        setState(3);
        // Example: setUri and then pause() before preparation ends leaves playWhenPrepared false
        // and pauseRequested true, so the states run 2 -> 3 -> 5 and the player never starts.
        if (playWhenPrepared) {
            play();
        } else if (pauseRequested) {
            setState(5);
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        if (mp == mediaPlayer) {
            setState(7);
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Returning true tells MediaPlayer the error has been handled, so it does not go on to
        // call onCompletion.
        if (mp != mediaPlayer) {
            return true;
        }
        setState(10);
        IMediaPlayer.PlayerListener l = listener;
        if (l != null) {
            l.onPlayerError(this, what, extra);
        }
        return true;
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        if (mp != mediaPlayer) {
            return;
        }
        bufferProgress = percent;
        IMediaPlayer.PlayerListener l = listener;
        if (l != null) {
            l.onPlayerProgress(this, percent);
        }
    }

    @Override
    public synchronized void play() {
        // In state 2 only the wish to play is recorded. From 3, 5 or 7 the player is started and
        // the state becomes 4. States 0, 6 and 10 are ignored.
        switch (state) {
            case 2:
                playWhenPrepared = true;
                break;
            case 3:
            case 4:
            case 5:
            case 7:
                mediaPlayer.start();
                setState(4);
                break;
            default:
                break;
        }
    }

    @Override
    public synchronized void pause() {
        // In state 2 the pause is only recorded for onPrepared. States 5, 6, 7 and 10 are ignored.
        switch (state) {
            case 2:
                playWhenPrepared = false;
                pauseRequested = true;
                break;
            case 3:
            case 4:
                mediaPlayer.pause();
                setState(5);
                break;
            default:
                break;
        }
    }

    @Override
    public synchronized void stop() {
        // Only a prepared player is stopped; afterwards isPrepared is false, so play, seekTo and
        // the time queries no longer act on it.
        if (isPrepared()) {
            mediaPlayer.stop();
            setState(6);
        }
    }

    @Override
    public synchronized void cancel() {
        // The listener hears state 0 only if there was a player to release.
        if (mediaPlayer != null) {
            releasePlayer();
            setState(0);
        }
    }

    @Override
    public synchronized void release() {
        releasePlayer();
        // Assigned directly, so unlike cancel() the listener is not told.
        state = 0;
    }

    private void releasePlayer() {
        if (mediaPlayer != null) {
            // The field is cleared before release, so any callback raised while the old player
            // shuts down finds no current player.
            MediaPlayer old = mediaPlayer;
            mediaPlayer = null;
            old.release();
        }
    }

    @Override
    public synchronized void seekTo(long time) {
        if (isPrepared()) {
            // MediaPlayer takes int milliseconds, so the long is narrowed here.
            mediaPlayer.seekTo((int) time);
        }
    }

    @Override
    public int getState() {
        return state;
    }

    @Override
    public boolean isPrepared() {
        // Only 3, 4, 5 and 7 count as prepared; a stopped player (6) does not.
        return mediaPlayer != null && (state == 3 || state == 4 || state == 5 || state == 7);
    }

    @Override
    public boolean isSeekable() {
        return isPrepared();
    }

    @Override
    public boolean isBuffering() {
        return state == 2;
    }

    @Override
    public synchronized long getDuration() {
        // 0 whenever no prepared player exists; the same holds for getPosition below.
        return isPrepared() ? mediaPlayer.getDuration() : 0;
    }

    @Override
    public synchronized long getPosition() {
        return isPrepared() ? mediaPlayer.getCurrentPosition() : 0;
    }

    @Override
    public int getBufferProgress() {
        return bufferProgress;
    }

    public PlayerType getPlayerType() {
        return PlayerType.PLAYER;
    }
}
