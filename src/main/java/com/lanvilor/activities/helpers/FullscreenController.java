package com.lanvilor.activities.helpers;

import android.app.Activity;
import android.view.View;
import android.view.WindowManager;

/**
 * Full-screen mode of a player screen: the window is laid out full screen and the system bars
 * named by the hide flags are hidden or shown on request, e.g. together with the player controls.
 */
public final class FullscreenController {
    private final Activity activity;
    private final View contentView;
    private final int hideFlags;

    private FullscreenController(Activity activity, View contentView, int hideFlags) {
        this.activity = activity;
        this.contentView = contentView;
        this.hideFlags = hideFlags;
    }

    /**
     * hideFlags are View.SYSTEM_UI_FLAG_* values, e.g. 6 = HIDE_NAVIGATION | FULLSCREEN.
     */
    public static FullscreenController create(Activity activity, View contentView, int hideFlags) {
        return new FullscreenController(activity, contentView, hideFlags);
    }

    /**
     * Keeps the layout stable while the bars come and go, and starts with the bars hidden.
     */
    public void init() {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        hideSystemUi();
    }

    public void hideSystemUi() {
        contentView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | hideFlags);
    }

    public void showSystemUi() {
        contentView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
    }
}
