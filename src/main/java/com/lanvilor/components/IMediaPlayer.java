package com.lanvilor.components;

import com.lanvilor.core.PlayerType;

/**
 * One player of the media service (local, Cast or DLNA). States: 0 idle, 2 preparing,
 * 3 prepared, 4 playing, 5 paused, 6 stopped, 7 completed, 10 error.
 */
public interface IMediaPlayer {

    /**
     * States in which playback is under way, so that playback paused by the activity comes back
     * when it resumes.
     */
    Integer[] RESUME_KEY = {2, 3, 4};

    void play();

    void pause();

    void stop();

    void cancel();

    void release();

    void seekTo(long time);

    int getState();

    boolean isPrepared();

    boolean isSeekable();

    boolean isBuffering();

    long getDuration();

    long getPosition();

    int getBufferProgress();

    /**
     * The one listener of a player: its state, its progress in percent of the track, its errors
     * and a change of the player type.
     */
    interface PlayerListener {
        void onPlayerStateChanged(IMediaPlayer player, int state);

        void onPlayerProgress(IMediaPlayer player, int percent);

        void onPlayerError(IMediaPlayer player, int what, int extra);

        void onPlayerTypeChanged(IMediaPlayer player, PlayerType type);
    }

    /**
     * Stored as its ordinal (PlayerPrefs "repearMode"), so the order stays.
     */
    enum RepeatMode {
        REPEAT_OFF,
        REPEAT_ON,
        REPEAT_ONE;

        public static RepeatMode getValue(int ordinal) {
            RepeatMode[] modes = values();
            return ordinal >= 0 && ordinal < modes.length ? modes[ordinal] : REPEAT_ON;
        }
    }
}
