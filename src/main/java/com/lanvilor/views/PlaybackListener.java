package com.lanvilor.views;

import android.view.SurfaceHolder;

/**
 * Video surface side of a player: it is told when the video size changes or the player reports
 * info, and gives the surface to draw on.
 */
public interface PlaybackListener {

    void onVideoSizeChanged();

    /** Returns whether the info was handled. */
    boolean onInfo(int what);

    SurfaceHolder getSurfaceHolder();
}
