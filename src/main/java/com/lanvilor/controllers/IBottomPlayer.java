/*
 * Contract for a bottom player view that is shown and handles back presses.
 */
package com.lanvilor.controllers;

import android.view.View;

public interface IBottomPlayer {
    View getPlayerView();

    void show();

    boolean onBackPressed();

}
