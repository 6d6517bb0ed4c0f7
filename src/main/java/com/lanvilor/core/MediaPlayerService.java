/*
 * Bound Android service that plays a playlist of cloud and local audio files on a local,
 * Chromecast or DLNA player; setPlayerType picks currentPlayer, and the public controls check its
 * state before delegating to it. Player callbacks return through the onPlayer* methods, which drop
 * stale players, broadcast the state locally, save or restore the listening position, update the
 * notification and forward to one external listener unless background play is on. Playback starts
 * through playOrStop, which checks on a background thread that the current item is still playable
 * and then calls restartPlayer. For the local player, restartPlayer tries a saved file, then the
 * cache or proxy, then an asynchronously resolved URL, and onPlayerError steps down that chain.
 * The playlist is rebuilt from a ContentsCursor and re-filtered when its content URI changes, and
 * most methods that touch it synchronize on the service instance.
 */
package com.lanvilor.core;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.lanvilor.analytics.AnalyticsTracker;
import events.BusProvider;
import com.lanvilor.bus.events.PlayerStateChangedEvent;
import com.lanvilor.cache.FileCache;
import com.lanvilor.client.CloudFile;
import com.lanvilor.client.CloudPosition;
import com.lanvilor.components.ChromeCastPlayer;
import com.lanvilor.components.DeviceSelection;
import com.lanvilor.components.DlnaPlayer;
import com.lanvilor.components.IMediaPlayer;
import com.lanvilor.components.LocalPlayer;
import com.lanvilor.components.NotificationManager;
import com.lanvilor.components.PlayerStateListener;
import com.lanvilor.components.UriPlayer;
import com.lanvilor.components.dlna.DlnaDevice;
import com.lanvilor.platform.FileProcessor;
import com.lanvilor.prefs.PreferencesManager;
import com.lanvilor.provider.CloudContract;
import com.lanvilor.sdk.apis.FilesRequestBuilder;
import com.lanvilor.sdk.client.SdkClientState;
import com.lanvilor.sdk.wrapper.utils.PackageUtils;
import com.lanvilor.utils.ArrayUtils;
import com.lanvilor.utils.LocalFileUtils;
import com.lanvilor.utils.Logger;
import com.lanvilor.utils.MediaFileUtils;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.common.images.WebImage;

import java.io.File;
import java.util.HashMap;

import org.androidannotations.annotations.UiThread;

public class MediaPlayerService extends Service implements IMediaPlayer.PlayerListener, PlayerStateListener, CastUrlResolver.CastUrlListener {

    /**
     * Returned from every onBind; LocalBinder gives in-process clients the service instance
     * itself.
     */
    private final IBinder binder = new LocalBinder();
    /**
     * Kept in step with currentPlayer by setPlayerType; restartPlayer switches on this value and
     * casts currentPlayer to UriPlayer for PLAYER, so the two must not diverge.
     */
    private PlayerType playerType = PlayerType.PLAYER;
    private IMediaPlayer currentPlayer;
    private LocalPlayer localPlayer;
    private ChromeCastPlayer chromeCastPlayer;
    /**
     * Registered in updatePlayList on the list's contents URI and unregistered in onDestroy or
     * when a cursor has no contents URI; each change schedules a PlaylistRefresher.
     */
    private final ContentObserver contentObserver = new PlaylistContentObserver(this, new Handler());
    /**
     * Created in initPlayers; onDestroy, stop and the state callbacks use it without a null check,
     * so initPlayers has to run first.
     */
    NotificationManager notificationManager;
    /**
     * Overwritten from the stored player settings in initPlayers and persisted by setRepeatMode as
     * the enum ordinal.
     */
    private IMediaPlayer.RepeatMode repeatMode = IMediaPlayer.RepeatMode.REPEAT_ON;
    /**
     * The one playlist this service drives; read and changed under the service monitor by most
     * methods here and by PlaylistRefresher.
     */
    final Playlist playlist = new Playlist(null);

    /**
     * Taken from the last valid cursor in updatePlayList; populatePlayList does no filtering for
     * remote sources and no folder lookup for offline ones.
     */
    private boolean isOfflineSource = false;
    private boolean isRemoteSource = false;
    /**
     * Single external listener; every forward to it is skipped while isBackgroundPlay is true.
     */
    private IMediaPlayer.PlayerListener playerListener = null;
    /**
     * These two record how restartPlayer last started the local player, so onPlayerError can retry
     * one step further down: saved file, then cache or proxy, then resolved URL.
     */
    private boolean useCache = false;
    private boolean useSavedFile = false;

    /**
     * Static, so shared by every instance of the service; together they tie a pause on an
     * activity's pause to a resume on its resume.
     */
    private static boolean resumeAfterActivity = false;
    private static boolean activityInactive = false;
    private static boolean pausedByActivity = false;
    /**
     * Carried across a player switch: set by setPlayerType from the old player, used by
     * castCurrentItem or seekToSavedPosition, and reset to 0 once applied.
     */
    private long savedPosition = 0;

    /**
     * While true, listener forwards are suppressed and states 7, 8 and 10 advance through
     * skipNext; stop() resets it.
     */
    private boolean isBackgroundPlay = false;

    private BroadcastReceiver stateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // An intent without extras is treated as an empty bundle, so a missing state reads as
            // null and is ignored below.
            Bundle data = intent.getExtras() != null ? intent.getExtras() : new Bundle();
            String state = data.getString("extra_state");
            if (TextUtils.isEmpty(state)) {
                return;
            }
            switch (state) {
                case "state_paused":
                    // A pause only counts when activityInactive was set; resumeAfterActivity
                    // records whether the current state is listed in IMediaPlayer.RESUME_KEY, so
                    // only such a state is resumed later.
                    if (activityInactive) {
                        activityInactive = false;
                        pausedByActivity = true;
                        resumeAfterActivity = ArrayUtils.arrayContains(IMediaPlayer.RESUME_KEY, getState());
                        pause();
                    }
                    break;
                case "state_resumed":
                    // Playback resumes only if this receiver paused it and the earlier state
                    // qualified; pausedByActivity is cleared either way, so a later resume without
                    // a matching pause does nothing.
                    if (pausedByActivity && resumeAfterActivity) {
                        resumeAfterActivity = false;
                        play();
                    }
                    pausedByActivity = false;
                    break;
            }
        }
    };

    /**
     * Null is never playable and local files always are; a cloud file is refused while its state
     * is deleted, deleting, moving or moving to trash, and any other state counts as playable.
     */
    public static boolean isPlayable(CloudFile file) {
        if (file == null) {
            return false;
        }
        if (file.isLocalFile()) {
            return true;
        }
        CloudContract.StateValues state = CloudContract.StateValues.valueOf(file.getState());
        switch (state) {
            case STATE_DELETED:
            case STATE_MOVING:
            case STATE_MOVING_TO_TRASH:
            case STATE_DELETING:
                return false;
            default:
                return true;
        }
    }

    /*
        region Service Methods.
     */

    @Override
    public void onCreate() {
        super.onCreate();
        // Starts the media proxy that restartPlayer and castCurrentItem build URLs for; onDestroy
        // stops it.
        MediaProxyService_.getInstance_(this).start();
        Logger.info("MediaPlayerService", "Created.");
    }

    /**
     * Wires this service as listener of the three players and restores the repeat mode. The local
     * player is set synchronously and becomes current, while the Chromecast and DLNA players are
     * fetched inside runInUIThread, so those fields may still be null when this method returns if
     * the runnables are queued.
     */
    final void initPlayers() {
        localPlayer = LocalPlayer.getInstance();
        localPlayer.setListener(this);

        PackageUtils.runInUIThread(new Runnable() {
            @Override
            public void run() {
                chromeCastPlayer = ChromeCastPlayer.getInstance();
                chromeCastPlayer.setListener(MediaPlayerService.this);
            }
        });

        PackageUtils.runInUIThread(new Runnable() {
            @Override
            public void run() {
                dlnaPlayer = DlnaPlayer.getInstance();
                dlnaPlayer.setListener(MediaPlayerService.this);
            }
        });

        currentPlayer = localPlayer;
        notificationManager = new NotificationManager(this);

        PreferencesManager preferences = PreferencesManager.getInstance();
        repeatMode = IMediaPlayer.RepeatMode.getValue(preferences.getPlayerSettings().getRepeatMode());

        // Paired with unregisterStateReceiver in onDestroy.
        registerStateReceiver();
    }

    @Override
    public void onDestroy() {
        // Assumes initPlayers ran: notificationManager, localPlayer and chromeCastPlayer are
        // dereferenced without null checks.
        notificationManager.destroy();
        unregisterStateReceiver();
        getContentResolver().unregisterContentObserver(contentObserver);

        localPlayer.release();
        chromeCastPlayer.release();

        MediaProxyService_.getInstance_(this).stop();
        Logger.info("MediaPlayerService", "Destroyed.");
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * Does nothing unless sourceId is still the current item. A stored AUDIO position overrides
     * any value setPlayerType left in savedPosition; with none stored, the carried-over value is
     * used. Zero means no seek, and after seeking the field is reset so the same position is not
     * applied again on the next state change.
     */
    protected void seekToSavedPosition(String sourceId) {
        if (!TextUtils.equals(sourceId, playlist.getCurrentSource())) {
            return;
        }
        CloudPosition position = android.support.customtabs.MergedHelpers.findPosition(sourceId, CloudPosition.PositionType.AUDIO);
        if (position != null) {
            savedPosition = position.getPosition();
        }
        if (savedPosition != 0) {
            currentPlayer.seekTo(savedPosition);
            savedPosition = 0;
        }
    }

    /**
     * The validity check works in seconds while storage gets the raw values; for example, a
     * duration of 185000 gives 185 for CloudPosition.isValid, then 185000 and the position are
     * saved unchanged.
     */
    protected void savePosition(String sourceId, long duration, long position) {
        long durationSeconds = duration / 1000;
        if (CloudPosition.isValid(durationSeconds, CloudPosition.PositionType.AUDIO)) {
            CloudFile file = FileProcessor.findBySourceId(sourceId);
            // A position is stored only for files that findBySourceId can locate; position and
            // duration are passed on in milliseconds.
            if (file != null) {
                android.support.customtabs.MergedHelpers.savePosition(sourceId, CloudPosition.PositionType.AUDIO, position, duration);
            }
        }
    }

    /**
     * Drops any stored position for the source; called on state 7 so seekToSavedPosition finds
     * none afterwards.
     */
    protected void clearPosition(String sourceId) {
        android.support.customtabs.MergedHelpers.deletePosition(sourceId);
    }

    /*
        endregion.
     */

    /*
        region Notification.
     */

    public final void updateNotification(boolean preload) {
        notificationManager.setVisible(preload);
    }

    /*
        endregion.
     */

    /*
        region Player listeners.
     */

    @Override
    public final void onPlayerStateChanged(IMediaPlayer player, int state) {
        // Callbacks from a player that is no longer current, such as the one released by
        // setPlayerType, are dropped.
        if (player != currentPlayer) {
            return;
        }
        // The local state_changed broadcast goes out for every state of the current player, in
        // background mode too, from a background thread.
        PackageUtils.runInBackground(new PlayerStateBroadcast(this, state));

        String sourceId = playlist.getCurrentSource();
        // States 3 and 4 both call seekToSavedPosition, whose reset of savedPosition keeps a
        // carried-over position from being applied twice; 4 also tracks completion and shows the
        // notification.
        switch (state) {
            case 4:
                if (sourceId != null) {
                    seekToSavedPosition(sourceId);
                    AnalyticsTracker.trackCompletion();
                    notificationManager.setVisible(true);
                    notificationManager.update(playlist.getCurrentCursor());
                }
                break;
            case 3:
                if (sourceId != null) {
                    seekToSavedPosition(sourceId);
                }
                break;
            // State 7 clears the stored position and then falls through to 10 and 8, so in
            // background mode all three advance with skipNext; 10 is also what onSourceError
            // reports.
            case 7:
                if (sourceId != null) {
                    clearPosition(sourceId);
                }
            case 10:
            case 8:
                if (isBackgroundPlay) {
                    skipNext();
                }
                break;
            case 5:
                if (sourceId != null) {
                    // The position is saved with the player's own duration and position, not the
                    // fallback getDuration would use.
                    savePosition(sourceId, player.getDuration(), player.getPosition());
                }
                notificationManager.update(playlist.getCurrentCursor());
                break;
            case 2:
                notificationManager.update(playlist.getCurrentCursor());
                break;
        }
        // The listener sees every handled state, but only outside background mode.
        if (playerListener != null && !isBackgroundPlay) {
            playerListener.onPlayerStateChanged(player, state);
        }
    }

    /**
     * At 99 percent or more, each progress callback schedules replayCurrent on a background
     * thread; listener forwarding happens first and follows the background-mode rule.
     */
    @Override
    public final void onPlayerProgress(IMediaPlayer player, int percent) {
        if (player != currentPlayer) {
            return;
        }
        if (playerListener != null && !isBackgroundPlay) {
            playerListener.onPlayerProgress(player, percent);
        }
        if (percent >= 99) {
            PackageUtils.runInBackground(new Runnable() {
                @Override
                public final void run() {
                    replayCurrent();
                }
            });
        }
    }

    /**
     * Retries step down from the mode restartPlayer last used: with a saved file it keeps the
     * cache setting but drops the saved file, with the cache it drops both, and only when both are
     * off does the listener get the error. Example: playOrStop starts with (true, true); one error
     * gives (true, false), a second gives (false, false), which resolves a URL, and a third
     * reaches the listener.
     */
    @Override
    public final void onPlayerError(IMediaPlayer player, int what, int extra) {
        if (player != currentPlayer) {
            return;
        }
        Logger.error("MediaPlayerService", String.format("Audio player fail for %s: UseCache='%s' UseSavedFile='%s'",
                playlist.getCurrentSource(), String.valueOf(useCache), String.valueOf(useSavedFile)));

        if (useSavedFile) {
            restartPlayer(useCache, false);
        } else if (useCache) {
            restartPlayer(false, false);
        } else if (playerListener != null && !isBackgroundPlay) {
            playerListener.onPlayerError(player, what, extra);
        }
    }

    /**
     * Unlike the other callbacks this does not check that player is current; the switch itself
     * happens in setPlayerType.
     */
    @Override
    public final void onPlayerTypeChanged(IMediaPlayer player, PlayerType type) {
        setPlayerType(type);
        if (playerListener != null && !isBackgroundPlay) {
            playerListener.onPlayerTypeChanged(player, type);
        }
    }

    /**
     * Results for an item that is no longer current, or arriving while another player type is
     * active, are dropped. Playability is checked again on a background thread against the current
     * source at that moment before the URI reaches the local player.
     */
    @Override
    public final synchronized void onUriResolved(String sourceId, Uri uri) {
        if (!TextUtils.equals(playlist.getCurrentSource(), sourceId) || playerType != PlayerType.PLAYER) {
            return;
        }
        PackageUtils.runInBackground(new Runnable() {
            @Override
            public final void run() {
                // This local shadows the parameter and re-reads the current item.
                String sourceId = playlist.getCurrentSource();
                boolean isPlayable = false;
                if (!TextUtils.isEmpty(sourceId)) {
                    if (!LocalFileUtils.isLocalPath(sourceId)) {
                        CloudFile file = FileProcessor.findBySourceIdScoped(sourceId, playlist.isCurrentOffline());
                        isPlayable = isPlayable(file);
                    } else {
                        File file = LocalFileUtils.getLocalFile(sourceId);
                        isPlayable = file != null && file.exists();
                    }
                }
                if (isPlayable) {
                    localPlayer.setUri(uri);
                }
            }
        });
    }

    /**
     * Reported as state 10 through onPlayerStateChanged, so the listener sees it and background
     * play moves on; ignored for items that are no longer current.
     */
    @Override
    public final synchronized void onSourceError(String sourceId) {
        if (TextUtils.equals(playlist.getCurrentSource(), sourceId)) {
            onPlayerStateChanged(currentPlayer, 10);
        }
    }

    /*
        endregion.
     */

    /*
        region Playlist update.
     */

    private synchronized void updatePlayList(ContentsCursor cursor) {
        // Offline, remote or already known lists are loaded straight from the cursor; otherwise
        // the existing list is re-filtered by populatePlayList. If moveTo then fails for the
        // cursor's source, the list is reloaded from the cursor and treated as complete.
        Logger.debug("MediaPlayerService", "updatePlayList");

        if (cursor.isValidCursorState()) {
            String sourceId = cursor.getString("source_id");
            isOfflineSource = cursor.isOffline();
            isRemoteSource = cursor.isRemote();

            boolean fillComplete = isOfflineSource || isRemoteSource || playlist.containsCursor(cursor);
            if (fillComplete) {
                playlist.load(cursor, true);
            } else {
                fillComplete = populatePlayList();
            }

            if (!playlist.moveTo(playlist.indexOf(sourceId))) {
                playlist.load(cursor, true);
                fillComplete = true;
            }

            Uri listUri = cursor.getContentsUri();
            if (listUri != null) {
                Logger.info("MediaPlayerService", "Register observer: " + listUri.toString());
                // The observer also watches descendant URIs; a cursor with no contents URI
                // detaches it, so later changes no longer trigger PlaylistRefresher.
                getContentResolver().registerContentObserver(listUri, true, contentObserver);
            } else {
                Logger.info("MediaPlayerService", "UnRegister observer");
                getContentResolver().unregisterContentObserver(contentObserver);
            }

            // The changed flag is true for remote or offline sources and when filtering did not
            // report complete.
            notifyPlaylistChanged(isRemoteSource || isOfflineSource || !fillComplete);
        } else {
            Logger.error("MediaPlayerService", "Bad cursor state");
        }
    }

    /**
     * Remote sources return false untouched. True comes back for an empty list, for offline
     * sources (no folder lookup is done), and when the current folder has no children, in which
     * case the list is cleared. Otherwise the result is what applyFilter returns.
     */
    final synchronized boolean populatePlayList() {
        boolean refreshed = false;
        if (!isRemoteSource) {
            if (playlist.isEmpty()) {
                refreshed = true;
            } else {
                HashMap<String, CloudFile> filesById = null;

                if (!isOfflineSource) {
                    // Children of the current folder are indexed by source id so each playlist row
                    // can be matched by lookup rather than by search.
                    CloudFile[] files = FileProcessor.findChildren(playlist.getCurrentFolderId());
                    if (files.length > 0) {
                        filesById = new HashMap<>(files.length);
                        for (CloudFile file : files) {
                            filesById.put(file.getSourceId(), file);
                        }
                    } else {
                        // An empty folder empties the playlist; PlaylistRefresher then stops
                        // playback.
                        playlist.clear();
                    }
                }

                if (filesById != null && filesById.size() > 0) {
                    final HashMap<String, CloudFile> capturedFiles = filesById;
                    refreshed = playlist.applyFilter(new Playlist.PlaylistFilter() {
                        @Override
                        public final boolean accept(ContentsCursor item, MemoryCursor buffer) {
                            String sourceId = item.getString("source_id");
                            if (LocalFileUtils.isLocalPath(sourceId)) {
                                File file = LocalFileUtils.getLocalFile(sourceId);
                                if (file != null && file.exists()) {
                                    ContentsCursor.fillFromFile(buffer, file, false);
                                    return true;
                                }
                            } else if (isOfflineSource) {
                                buffer.copyRow(item);
                            } else {
                                CloudFile file = capturedFiles.get(item.getString("source_id"));
                                if (file != null && isPlayable(file)) {
                                    ContentsCursor.fillContentRow(buffer, file);
                                    return true;
                                }
                            }
                            return false;
                        }
                    });
                } else {
                    refreshed = true;
                }
            }
        }
        return refreshed;
    }

    /*
        endregion.
     */

    /*
        region Playlist listeners.
     */

    @UiThread
    protected void notifyPlaylistChanged(boolean isPlaylistChanged) {
        // Posts a PlayerStateChangedEvent on the shared bus carrying the given flag; callers pass
        // true when the list contents may differ.
        BusProvider.getInstance().post(new PlayerStateChangedEvent(isPlaylistChanged));
    }

    public final void updateFromCursor(ContentsCursor cursor) {
        // Only forwards the cursor's own changed flag; the playlist is not touched.
        notifyPlaylistChanged(cursor.isPlaylistChanged());
    }

    public void handleCursorUpdate(ContentsCursor cursor) {
        // Held under the service lock so the list update and the restart decision see the same
        // state. Playback restarts when the current item changed, or when the player is neither
        // prepared nor seekable; an unchanged, prepared item keeps playing.
        synchronized (MediaPlayerService.this) {
            String previousSource = playlist.getCurrentSource();
            updatePlayList(cursor);
            if (!playlist.isEmpty()) {
                if (!TextUtils.equals(playlist.getCurrentSource(), previousSource)
                        || !isPrepared() && !isSeekable()) {
                    playOrStop();
                }
            }
        }
    }

    /*
        endregion.
     */

    /*
        region Player General Actions.
     */

    public final void playOrStop() {
        // The lookup and restart run on a background thread under the service lock, ordering them
        // with the other synchronized methods. A missing, empty or unplayable current item stops
        // the player; otherwise listeners are told the list changed and restartPlayer(true, true)
        // tries the saved file first, then the cache.
        PackageUtils.runInBackground(new Runnable() {
            @Override
            public final void run() {
                synchronized (MediaPlayerService.this) {
                    String resourceId = playlist.getCurrentSource();
                    boolean isPlayable = false;
                    if (!TextUtils.isEmpty(resourceId)) {
                        if (!LocalFileUtils.isLocalPath(resourceId)) {
                            CloudFile file = FileProcessor.findBySourceIdScoped(resourceId, playlist.isCurrentOffline());
                            isPlayable = isPlayable(file);
                        } else {
                            File file = LocalFileUtils.getLocalFile(resourceId);
                            isPlayable = file != null && file.exists();
                        }
                    }
                    if (isPlayable) {
                        notifyPlaylistChanged(true);
                        restartPlayer(true, true);
                    } else {
                        stop();
                    }
                }
            }
        });
    }

    public final void setBackgroundPlayMode(boolean isBackgroundPlay) {
        Logger.info("MediaPlayerService", "Set background play mode: " + String.valueOf(isBackgroundPlay));
        this.isBackgroundPlay = isBackgroundPlay;
    }

    public final void setPlayerType(PlayerType type) {
        // DEFAULT is normalized to PLAYER, so the DLNA fallback in restartPlayer lands on the
        // local player.
        if (type == PlayerType.DEFAULT) {
            type = PlayerType.PLAYER;
        }
        if (playerType != type) {
            // The old player's position is kept before switching: castCurrentItem passes it to
            // load, and seekToSavedPosition uses it when no stored position exists.
            savedPosition = currentPlayer.getPosition();
            IMediaPlayer oldPlayer = currentPlayer;
            playerType = type;
            switch (type) {
                case PLAYER:
                    currentPlayer = localPlayer;
                    break;
                case CHROME_CAST:
                    currentPlayer = chromeCastPlayer;
                    break;
                case DLNA:
                    currentPlayer = dlnaPlayer;
                    break;
                default:
                    currentPlayer = null;
                    break;
            }
            // The old player is released only after currentPlayer is swapped, so its final
            // callbacks fail the player != currentPlayer check.
            oldPlayer.release();
            playOrStop();
        }
    }

    public final PlayerType getPlayerType() {
        return playerType;
    }

    public final void setShuffleMode(boolean isShuffleOn) {
        playlist.setShuffle(isShuffleOn);
    }

    public final boolean isShuffleEnabled() {
        return playlist.isShuffle();
    }

    public final void setRepeatMode(IMediaPlayer.RepeatMode mode) {
        repeatMode = mode;
        PreferencesManager preferences = PreferencesManager.getInstance();
        // Persisted as the ordinal, which initPlayers maps back through RepeatMode.getValue.
        preferences.getPlayerSettings().setRepeatMode(mode.ordinal());
    }

    public final IMediaPlayer.RepeatMode getRepeatMode() {
        return repeatMode;
    }

    /**
     * Non-strict asks only the playlist. Strict honours repeat mode: under REPEAT_ON a next item
     * also counts, and under REPEAT_ONE canRepeatOne or a next item counts. Any other mode gives
     * false.
     */
    public final boolean hasPrevious(boolean strict) {
        if (!strict) {
            return playlist.hasPreviousItem();
        }
        switch (repeatMode) {
            case REPEAT_OFF:
                return playlist.hasPreviousItem();
            case REPEAT_ON:
                return playlist.hasPreviousItem() || playlist.canGoNext();
            case REPEAT_ONE:
                return playlist.canRepeatOne() || playlist.canGoNext();
        }
        return false;
    }

    /**
     * Mirrors hasPrevious: under REPEAT_ON a previous item also counts, and under REPEAT_ONE
     * canRepeatOne or a next item counts.
     */
    public final boolean hasNext(boolean strict) {
        if (!strict) {
            return playlist.hasNextItem();
        }
        switch (repeatMode) {
            case REPEAT_OFF:
                return playlist.hasNextItem();
            case REPEAT_ON:
                return playlist.hasNextItem() || playlist.canGoPrevious();
            case REPEAT_ONE:
                return playlist.canRepeatOne() || playlist.hasNextItem();
        }
        return false;
    }

    public final boolean isNextAvailable() {
        return playlist.canGoNext();
    }

    public final boolean isPreviousAvailable() {
        return playlist.canGoPrevious();
    }

    public final void skipPrevious() {
        // Only the check and playOrStop happen here; the item that plays is whatever the playlist
        // reports as current once the check returns.
        if (hasPrevious(true)) {
            playOrStop();
        }
    }

    public final void skipNext() {
        if (hasNext(true)) {
            playOrStop();
        }
    }

    /**
     * Acts only with REPEAT_ON and two or more items. It starts the proxy on the current source
     * unless that is a local path or empty, and the finally block restores the index read at entry
     * whatever happens in between.
     */
    private synchronized void replayCurrent() {
        if (repeatMode == IMediaPlayer.RepeatMode.REPEAT_ON && playlist.size() > 1) {
            int index = playlist.getIndex();
            try {
                if (playlist.hasPreviousItem() || playlist.canGoNext()) {
                    String resourceId = playlist.getCurrentSource();
                    if (!LocalFileUtils.isLocalPath(resourceId)) {
                        boolean isOffline = playlist.isCurrentOffline();
                        if (!TextUtils.isEmpty(resourceId)) {
                            playFromProxy(resourceId, isOffline);
                        }
                    }
                }
            } finally {
                playlist.moveTo(index);
            }
        }
    }

    /**
     * Protected so a subclass can change how the proxy is started for a source.
     */
    protected void playFromProxy(String resourceId, boolean isOffline) {
        MediaProxyService.startProxy(resourceId, isOffline);
    }

    /**
     * For the local player the chosen modes are recorded first so onPlayerError can step down. A
     * remote row plays its local path; otherwise a saved file is used when requested and present,
     * else a cached preview file or proxy URL when useCache is set, else a URL resolved
     * asynchronously and delivered to onUriResolved. The cursor is closed in every path.
     */
    private synchronized void restartPlayer(boolean useCache, boolean useSavedFile) {
        Logger.info("MediaPlayerService", "Restarting media player...");
        switch (playerType) {
            case PLAYER:
            case DEFAULT: {
                // The previous item is released before a new URI is set; with no current cursor
                // the player just stays released.
                currentPlayer.release();
                ContentsCursor cursor = playlist.getCurrentCursor();
                if (cursor != null) {
                    try {
                        this.useCache = useCache;
                        this.useSavedFile = useSavedFile;
                        // A remote row without a local path sets no URI.
                        if (cursor.isRemote()) {
                            String localPath = cursor.getLocalPath();
                            if (!TextUtils.isEmpty(localPath)) {
                                ((UriPlayer) currentPlayer).setUri(Uri.parse(localPath));
                            }
                        } else {
                            this.useCache = useCache;
                            if (useSavedFile && cursor.hasLocalFile()) {
                                String localPath = cursor.getLocalPath();
                                if (!TextUtils.isEmpty(localPath)) {
                                    ((UriPlayer) currentPlayer).setUri(Uri.parse(localPath));
                                }
                            } else if (this.useCache) {
                                String cacheKey = FileCache.getCacheKey(cursor.getString("source_id"), FileCache.CacheFileType.PREVIEW);
                                FileCache fileCache = FileCache.getInstance();
                                File file = fileCache.getFile(cacheKey, FileCache.getCacheType(cursor.isOffline()));
                                // A cached preview file plays straight from disk; without one, the
                                // proxy URL for the source is used.
                                if (file != null) {
                                    ((UriPlayer) currentPlayer).setUri(Uri.fromFile(file));
                                } else {
                                    String playUrl = MediaProxyService.buildProxyUrl(cursor.getString("source_id"), cursor.isOffline());
                                    Uri uri = MediaProxyService.toProxyUri(playUrl, PlayerType.PLAYER);
                                    ((UriPlayer) currentPlayer).setUri(uri);
                                }
                            } else {
                                // When the SDK client is not allowed, the failure goes through
                                // onSourceError as state 10.
                                boolean isAllowed = SdkClientState.isAllowed(false);
                                if (isAllowed) {
                                    CastUrlResolver.getInstance().resolveAsync(cursor.getString("source_id"), cursor.isOffline(), this);
                                } else {
                                    onSourceError(cursor.getString("source_id"));
                                }
                            }
                        }
                    } finally {
                        cursor.close();
                    }
                }
                break;
            }
            case CHROME_CAST:
                castCurrentItem();
                break;
            case DLNA:
                // Needs a selected DlnaDevice; otherwise the type falls back to DEFAULT, which
                // setPlayerType turns into the local player and restarts via playOrStop.
                // dlnaRouter must be assigned before this branch runs.
                if (dlnaRouter.getSelectedDevice() instanceof DlnaDevice) {
                    DlnaDevice device = (DlnaDevice) dlnaRouter.getSelectedDevice();
                    ContentsCursor cursor = playlist.getCurrentCursor();
                    if (cursor != null) {
                        try {
                            dlnaPlayer.setDevice(device);
                            dlnaPlayer.play(cursor.getString("source_id"));
                        } finally {
                            cursor.close();
                        }
                    }
                } else {
                    setPlayerType(PlayerType.DEFAULT);
                }
                break;
            default:
                break;
        }
    }

    /*
        endregion.
     */

    /*
        region Player direct control.
     */

    @Override
    public final void setPlayerListener(IMediaPlayer.PlayerListener l) {
        // Replaces any earlier listener; null turns forwarding off.
        playerListener = l;
    }

    @Override
    public final void onIdle() {
    }

    @Override
    public final void play() {
        synchronized (MediaPlayerService.this) {
            // In states 2, 3, 4, 5 and 9 the current player resumes directly; any other state
            // rebuilds playback from the current item.
            switch (getState()) {
                case 2:
                case 3:
                case 4:
                case 5:
                case 9:
                    Logger.info("MediaPlayerService", "Start from state " + getState());
                    currentPlayer.play();
                    break;
                default:
                    Logger.info("MediaPlayerService", "Wrong state to start: " + getState());
                    restartPlayer(true, true);
                    break;
            }
        }
    }

    @Override
    public final void pause() {
        synchronized (MediaPlayerService.this) {
            // Also accepted in state 7; other states are only logged.
            switch (getState()) {
                case 2:
                case 3:
                case 4:
                case 5:
                case 7:
                case 9:
                    Logger.info("MediaPlayerService", "Pause from state " + getState());
                    currentPlayer.pause();
                    break;
                default:
                    Logger.info("MediaPlayerService", "Wrong state to pause: " + getState());
                    break;
            }
        }
    }

    @Override
    public final void stop() {
        synchronized (MediaPlayerService.this) {
            // State 2 uses cancel instead of stop; both paths end background play and hide the
            // notification, while unlisted states change nothing.
            switch (getState()) {
                case 2:
                    Logger.info("MediaPlayerService", "Stop from state " + getState());
                    isBackgroundPlay = false;
                    currentPlayer.cancel();
                    notificationManager.hide();
                    break;
                case 3:
                case 4:
                case 5:
                case 7:
                case 9:
                    Logger.info("MediaPlayerService", "Stop from state " + getState());
                    isBackgroundPlay = false;
                    currentPlayer.stop();
                    notificationManager.hide();
                    break;
                default:
                    Logger.info("MediaPlayerService", "Wrong state to stop: " + getState());
                    break;
            }
        }
    }

    @Override
    public final void seekTo(long time) {
        synchronized (MediaPlayerService.this) {
            // Seeking is passed on only in states 3, 4 and 5.
            switch (getState()) {
                case 3:
                case 4:
                case 5:
                    Logger.info("MediaPlayerService", "Seek from state " + getState());
                    currentPlayer.seekTo(time);
                    break;
                default:
                    Logger.info("MediaPlayerService", "Wrong state to seek: " + getState());
                    break;
            }
        }
    }

    @Override
    public final void cancel() {
        currentPlayer.cancel();
    }

    @Override
    public final void release() {
        currentPlayer.release();
    }

    @Override
    public final int getState() {
        // Every state-gated method reads the state from the current player, so after setPlayerType
        // they follow the new one.
        return currentPlayer.getState();
    }

    @Override
    public final boolean isPrepared() {
        return currentPlayer.isPrepared();
    }

    @Override
    public final boolean isSeekable() {
        return currentPlayer.isSeekable();
    }

    @Override
    public final boolean isBuffering() {
        return currentPlayer.isBuffering();
    }

    @Override
    public final boolean isActive() {
        // Only states 2, 3 and 9 count as active.
        switch (currentPlayer.getState()) {
            case 2:
            case 3:
            case 9:
                return true;
            default:
                return false;
        }
    }

    @Override
    public final long getDuration() {
        // Returns -1 in states 2 and 9 and in unlisted states. A 0 from the player is replaced by
        // getDurationFallback, which may itself return 0.
        long duration = -1;
        switch (getState()) {
            case 2:
            case 9:
                break;
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
                duration = currentPlayer.getDuration();
                if (duration == 0) {
                    duration = getDurationFallback();
                }
                break;
            default:
                Logger.info("MediaPlayerService", "Wrong state to get duration: " + getState());
                break;
        }
        return duration;
    }

    @Override
    public final long getPosition() {
        // Returns -1 in states 2 and 9 and in unlisted states.
        long position = -1;
        switch (getState()) {
            case 2:
            case 9:
                break;
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
                position = currentPlayer.getPosition();
                break;
            default:
                Logger.info("MediaPlayerService", "Wrong state to get current position: " + getState());
                break;
        }
        return position;
    }

    @Override
    public final int getBufferProgress() {
        return currentPlayer.getBufferProgress();
    }

    /*
        endregion.
     */

    /*
        region Playlist methods.
     */

    @Override
    public final String getCurrentSource() {
        return playlist.getCurrentSource();
    }

    public final void selectSource(String resourceId) {
        // Selecting the current item does nothing; otherwise playback restarts only if moveTo
        // accepts the index found for the id.
        if (!TextUtils.equals(playlist.getCurrentSource(), resourceId)) {
            int index = playlist.indexOf(resourceId);
            if (playlist.moveTo(index)) {
                playOrStop();
            }
        }
    }

    @Override
    public final Playlist getPlaylist() {
        // Returns copy() rather than the live field.
        return playlist.copy();
    }

    public final ContentsCursor getCurrentCursor() {
        return playlist.getCurrentCursor();
    }

    @Override
    public final Uri getDefaultUri() {
        return Playlist.getDefaultUri();
    }

    /*
        endregion.
     */

    protected void castCurrentItem() {
        // Cancels the cast player, then builds a music-track MediaInfo for the current item. A
        // cached preview is served through the proxy; otherwise CastUrlResolver.resolve returns
        // the URL directly, unlike the resolveAsync path in restartPlayer. The small thumbnail is
        // offered through the proxy only when found locally.
        chromeCastPlayer.cancel();
        ContentsCursor cursor = playlist.getCurrentCursor();
        if (cursor != null) {
            try {
                Uri sourceUri;

                String playUrl = cursor.getString("source_id");
                boolean isOffline = cursor.isOffline();
                boolean fileCached = FileCache.getInstance().getFile(FileCache.getCacheKey(playUrl, FileCache.CacheFileType.PREVIEW), FileCache.getCacheType(isOffline)) != null;
                if (fileCached) {
                    playUrl = MediaProxyService.buildProxyUrl(cursor.getString("source_id"), cursor.isOffline());
                    sourceUri = MediaProxyService.toProxyUri(playUrl, PlayerType.CHROME_CAST);
                } else {
                    sourceUri = CastUrlResolver.getInstance().resolve(cursor.getString("source_id"), cursor.isOffline());
                }

                ThumbnailHelper.initialize();

                File thumb = ThumbnailHelper.findThumbnail(cursor.getString("source_id"), cursor.isOffline(), FilesRequestBuilder.ThumbnailSize.SMALL);
                Uri thumbUri;
                if (thumb != null) {
                    String serverUrl = MediaProxyService.buildThumbnailUrl(cursor.getString("source_id"), cursor.isOffline(), FilesRequestBuilder.ThumbnailSize.SMALL, false);
                    thumbUri = MediaProxyService.toProxyUri(serverUrl, PlayerType.CHROME_CAST);
                } else {
                    thumbUri = null;
                }
                // The cursor's subtitle becomes the cast title.
                String title = cursor.getSubtitle();
                String mime = cursor.getString("mime_type");

                MediaMetadata mediaMetadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_MUSIC_TRACK);
                if (thumbUri != null) {
                    mediaMetadata.addImage(new WebImage(thumbUri));
                }
                mediaMetadata.putString(MediaMetadata.KEY_TITLE, title);

                MediaInfo.Builder mediaBuilder = new MediaInfo.Builder(sourceUri.toString());
                MediaInfo mediaInfo = mediaBuilder.setContentType(mime).setStreamType(1).setMetadata(mediaMetadata).build();
                // savedPosition stays set when load reports failure, so a later attempt can still
                // start from it.
                if (chromeCastPlayer.load(mediaInfo, savedPosition)) {
                    savedPosition = 0;
                }
            } finally {
                cursor.close();
            }
        }
    }

    /**
     * Converts the row's seconds to milliseconds, e.g. 215 becomes 215000; only a 0 leads to
     * probing the local file with MediaFileUtils, and a negative value is returned as is. Any
     * exception is logged at debug level and the value reached so far is returned.
     */
    private long getDurationFallback() {
        long duration = 0;
        try {
            ContentsCursor cursor = playlist.getCurrentCursor();
            if (cursor != null) {
                try {
                    duration = cursor.getDurationSeconds();
                    if (duration > 0) {
                        duration *= 1000;
                    }
                    if (duration == 0) {
                        String path = cursor.getLocalPath();
                        if (!TextUtils.isEmpty(path)) {
                            MediaFileUtils.MediaFileInfo mediaInfo = MediaFileUtils.getMediaInfo(new File(path));
                            if (mediaInfo != null) {
                                duration = mediaInfo.duration * 1000;
                            }
                        }
                    }
                } finally {
                    cursor.close();
                }
            }
        } catch (Exception e) {
            Logger.debug("MediaPlayerService", e.getMessage(), e);
        }
        return duration;
    }

    private synchronized void registerStateReceiver() {
        // Listens for activity_state_changed, which drives stateReceiver's pause and resume
        // handling.
        PackageUtils.getLocalBroadcastManager().registerReceiver(stateReceiver, new IntentFilter("activity_state_changed"));
    }

    private synchronized void unregisterStateReceiver() {
        PackageUtils.getLocalBroadcastManager().unregisterReceiver(stateReceiver);
    }

    /**
     * Captures the outer service at construction; getService gives bound clients in the same
     * process direct access to its public methods.
     */
    public final class LocalBinder extends Binder {
        private MediaPlayerService service;

        public LocalBinder() {
            service = MediaPlayerService.this;
        }

        public final MediaPlayerService getService() {
            return service;
        }
    }

    /**
     * Client-side receiver for the state_changed broadcasts that PlayerStateBroadcast sends with
     * the state as the int extra state; registerLocal and unregisterLocal are meant to be paired.
     */
    public static class MediaPlayerReceiver extends BroadcastReceiver {

        private StateIntentListener listener;

        public MediaPlayerReceiver(StateIntentListener listener) {
            this.listener = listener;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (listener != null) {
                listener.onStateIntent(intent);
            }
        }

        public final void registerLocal() {
            LocalBroadcastManager.getInstance(PackageUtils.getAppContext()).registerReceiver(this, new IntentFilter("state_changed"));
        }

        public final void unregisterLocal() {
            LocalBroadcastManager.getInstance(PackageUtils.getAppContext()).unregisterReceiver(this);
        }
    }

    /**
     * Receives each state_changed intent unmodified.
     */
    public interface StateIntentListener {
        void onStateIntent(Intent intent);
    }

    /*
        Dlna
     */

    DeviceSelection dlnaRouter;
    /**
     * Set on the UI thread by initPlayers and used by setPlayerType and restartPlayer for the DLNA
     * type.
     */
    private DlnaPlayer dlnaPlayer;
}
