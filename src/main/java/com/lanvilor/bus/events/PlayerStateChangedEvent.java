package com.lanvilor.bus.events;

/**
 * Bus event: the player's state or playlist changed. Only a changed playlist needs a reaction from
 * the screens showing the player.
 */
public class PlayerStateChangedEvent {
    public final boolean playlistChanged;

    public PlayerStateChangedEvent(boolean playlistChanged) {
        this.playlistChanged = playlistChanged;
    }
}
