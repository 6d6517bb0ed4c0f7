/*
 * Contract told when a track starts and asked to find a track, forward or back.
 */
package com.lanvilor.controllers;

import com.lanvilor.core.ContentsCursor;

public interface IPlayerTrackLogic {
    void onTrackStarted(ContentsCursor currentPlaying);
    boolean findTrackToPlay(boolean forward, boolean moveCursor);
}
