package com.lanvilor.bus.events;

/**
 * Bus event: the player's state or playlist changed. A silent change needs no reaction from the
 * screens showing the player.
 */
public class PlayerStateChangedEvent {
    public final boolean silent;

    public PlayerStateChangedEvent(boolean silent) {
        this.silent = silent;
    }
}
