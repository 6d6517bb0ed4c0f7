/*
 * Maps integer player codes to PlayerType constants and back.
 */
package com.lanvilor.core;

public enum PlayerType {
    DEFAULT(0),
    PLAYER(1),
    CHROME_CAST(2),
    DLNA(3);

    private int mValue;

    PlayerType(int value) {
        this.mValue = value;
    }

    public int getValue() {
        return mValue;
    }

    /**
     * Linear scan, e.g. 2 gives CHROME_CAST; an unknown code such as 7 gives DEFAULT.
     */
    public static PlayerType valueOf(final int value) {
        for (PlayerType player : PlayerType.values()) {
            if (player.getValue() == value) {
                return player;
            }
        }
        return DEFAULT;
    }
}
