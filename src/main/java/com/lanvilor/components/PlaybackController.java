/*
 * Singleton facade between the screens and the bound MediaPlayerService. getInstance binds the
 * service once with BIND_AUTO_CREATE. Before onServiceConnected, the listener and background mode
 * are only stored and are pushed on connection. Commands are dropped and queries return neutral
 * values: state 0, -1 for times, null sources. A latch released on the first connection lets
 * openPath block a worker thread until the service can be used. Each method reads the volatile
 * field once into a local, so a disconnect between the check and the use cannot cause a null
 * dereference.
 */
package com.lanvilor.components;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.lanvilor.core.ContentsCursor;
import com.lanvilor.core.MediaPlayerService;
import com.lanvilor.core.MediaPlayerService_;
import com.lanvilor.core.Playlist;
import com.lanvilor.prefs.PreferencesManager;
import com.lanvilor.sdk.wrapper.utils.PackageUtils;
import com.lanvilor.utils.LocalFileUtils;
import com.lanvilor.utils.Logger;

import java.io.File;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The screens' handle on the player: binds MediaPlayerService_ on first use and passes their
 * commands to it. Until the service is bound, commands do nothing and queries say "stopped".
 */
public final class PlaybackController implements ServiceConnection {

    private static PlaybackController instance;

    /**
     * Released by the first connection and never reset afterwards.
     */
    private final CountDownLatch bound = new CountDownLatch(1);
    /**
     * Volatile, so the unsynchronized query methods see the value written by the synchronized
     * connection callbacks.
     */
    private volatile MediaPlayerService service;
    private IMediaPlayer.PlayerListener listener;
    private boolean backgroundMode = true;

    private PlaybackController() {
    }

    public static synchronized PlaybackController getInstance() {
        if (instance == null) {
            instance = new PlaybackController();
            Context context = PackageUtils.getAppContext();
            // Bound through the application context, so the binding does not depend on any one
            // screen's lifetime.
            context.bindService(new Intent(context, MediaPlayerService_.class), instance, Context.BIND_AUTO_CREATE);
        }
        return instance;
    }

    @Override
    public synchronized void onServiceConnected(ComponentName name, IBinder binder) {
        service = ((MediaPlayerService.LocalBinder) binder).getService();
        // The listener and mode stored before binding are applied now; later changes go straight
        // to the service.
        service.setPlayerListener(listener);
        service.setBackgroundPlayMode(backgroundMode);
        bound.countDown();
    }

    @Override
    public synchronized void onServiceDisconnected(ComponentName name) {
        service = null;
    }

    public synchronized void setListener(IMediaPlayer.PlayerListener listener) {
        this.listener = listener;
        if (service != null) {
            service.setPlayerListener(listener);
        }
    }

    /**
     * Drops the listener and goes back to background mode, unless a screen made since has set its
     * own.
     */
    public synchronized void clearListener(IMediaPlayer.PlayerListener own) {
        // Compared by identity. Example: screen A sets its listener, screen B replaces it, and A's
        // later clearListener(A) leaves B's listener and mode in place.
        if (listener == own) {
            setListener(null);
            setBackgroundMode(true);
        }
    }

    public synchronized void setBackgroundMode(boolean backgroundMode) {
        this.backgroundMode = backgroundMode;
        if (service != null) {
            service.setBackgroundPlayMode(backgroundMode);
        }
    }

    /**
     * An unbound service counts as state 0, so isPlaying, isPreparing and isPaused are all false.
     */
    private int state() {
        MediaPlayerService s = service;
        return s != null ? s.getState() : 0;
    }

    public boolean isPlaying() {
        return state() == 4;
    }

    public boolean isPreparing() {
        return state() == 2;
    }

    public boolean isPaused() {
        return state() == 5;
    }

    public boolean isPrepared() {
        MediaPlayerService s = service;
        return s != null && s.isPrepared();
    }

    public String getCurrentSourceId() {
        MediaPlayerService s = service;
        return s != null ? s.getCurrentSource() : null;
    }

    public Playlist getPlaylist() {
        MediaPlayerService s = service;
        return s != null ? s.getPlaylist() : null;
    }

    public void play() {
        MediaPlayerService s = service;
        if (s != null) {
            s.play();
        }
    }

    public void resume() {
        play();
    }

    public void pause() {
        MediaPlayerService s = service;
        if (s != null) {
            s.pause();
        }
    }

    public void stop() {
        MediaPlayerService s = service;
        if (s != null) {
            s.stop();
        }
    }

    public void release() {
        MediaPlayerService s = service;
        if (s != null) {
            s.release();
        }
    }

    public void seekTo(long time) {
        MediaPlayerService s = service;
        if (s != null) {
            s.seekTo(time);
        }
    }

    public long getDuration() {
        MediaPlayerService s = service;
        // -1 when no service is bound; getPosition below behaves the same.
        return s != null ? s.getDuration() : -1;
    }

    public long getPosition() {
        MediaPlayerService s = service;
        return s != null ? s.getPosition() : -1;
    }

    public int getBufferPercent() {
        MediaPlayerService s = service;
        return s != null ? s.getBufferProgress() : 0;
    }

    /**
     * Moves to the next item (force: as the repeat mode says); false when there is none.
     */
    public boolean moveToNext(boolean force) {
        MediaPlayerService s = service;
        return s != null && s.hasNext(force);
    }

    public boolean moveToPrevious(boolean force) {
        MediaPlayerService s = service;
        return s != null && s.hasPrevious(force);
    }

    /**
     * Wraps round to the first item, unless repeat is off; false when it does not move.
     */
    public boolean moveToFirst() {
        return moveToEnd(true);
    }

    public boolean moveToLast() {
        return moveToEnd(false);
    }

    /**
     * Returns false without moving when unbound, on an empty playlist or with repeat off. Example:
     * with 5 items and first false, position 4 is selected.
     */
    private boolean moveToEnd(boolean first) {
        MediaPlayerService s = service;
        if (s == null) {
            return false;
        }
        Playlist playlist = s.getPlaylist();
        if (playlist.isEmpty() || s.getRepeatMode() == IMediaPlayer.RepeatMode.REPEAT_OFF) {
            return false;
        }
        playlist.moveTo(first ? 0 : playlist.size() - 1);
        // Moving the playlist only changes its position; selectSource passes the new item to the
        // service.
        s.selectSource(playlist.getCurrentSource());
        return true;
    }

    public IMediaPlayer.RepeatMode getRepeatMode() {
        MediaPlayerService s = service;
        // While unbound, the repeat mode comes from the stored preference. setRepeatMode stores
        // the enum ordinal, so the order of RepeatMode values must stay stable.
        return s != null ? s.getRepeatMode()
                : IMediaPlayer.RepeatMode.getValue(PreferencesManager.getInstance().getPlayerSettings().getRepeatMode());
    }

    public void setRepeatMode(IMediaPlayer.RepeatMode mode) {
        MediaPlayerService s = service;
        if (s != null) {
            s.setRepeatMode(mode);
        } else {
            PreferencesManager.getInstance().getPlayerSettings().setRepeatMode(mode.ordinal());
        }
    }

    /**
     * Plays the local file, with the other audio files of its folder as the playlist. Waits for
     * the service, so it runs off the UI thread.
     */
    public void openPath(String path) {
        File file = LocalFileUtils.getLocalFile(path);
        try {
            // Gives up after 30 seconds without a connection, or at once when the path has no
            // local file, logging a warning.
            if (file == null || !bound.await(30, TimeUnit.SECONDS)) {
                Logger.warn("PlaybackController", "Cannot open " + path);
                return;
            }
        } catch (InterruptedException e) {
            // Restores the interrupt flag so the caller's thread can still see the interruption.
            Thread.currentThread().interrupt();
            return;
        }
        // listFiles returns null when the folder cannot be listed; the opened file then becomes
        // the only item.
        File[] files = file.getParentFile().listFiles();
        if (files == null) {
            files = new File[] {file};
        }
        // File ordering is by path, so the playlist follows name order within the folder.
        Arrays.sort(files);
        ContentsCursor cursor = ContentsCursor.createEmptyCursor(files.length);
        for (File child : files) {
            // Subfolders are skipped, even though the cursor was sized for every entry.
            if (child.isFile()) {
                ContentsCursor.fillFromFile(cursor.getMutableCursor(), child, false);
            }
        }
        // Positions the cursor on the opened file, so playback starts there rather than at the
        // first file of the folder.
        cursor.moveToSourceId(file.getAbsolutePath());
        service.handleCursorUpdate(cursor);
    }
}
