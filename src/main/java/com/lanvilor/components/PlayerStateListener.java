package com.lanvilor.components;

import android.net.Uri;

import com.lanvilor.core.Playlist;

/**
 * The player as its screens drive it: a player of the current playlist item, with the listener
 * that hears its states.
 */
public interface PlayerStateListener extends IMediaPlayer {

    void setPlayerListener(IMediaPlayer.PlayerListener listener);

    void onIdle();

    boolean isActive();

    String getCurrentSource();

    Playlist getPlaylist();

    Uri getDefaultUri();
}
