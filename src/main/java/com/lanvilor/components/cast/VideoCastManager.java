/*
 * Holds one eagerly created MediaRouteSelector that matches Cast devices able to run the default
 * media receiver application, shared by every caller.
 */
package com.lanvilor.components.cast;

import androidx.mediarouter.media.MediaRouteSelector;

import com.google.android.gms.cast.CastMediaControlIntent;

/**
 * The Cast receiver that media goes to: the default media receiver.
 */
public final class VideoCastManager {

    private static final VideoCastManager instance = new VideoCastManager();

    /**
     * Built once with the instance and returned as the same object every time.
     */
    private final MediaRouteSelector mediaRouteSelector = new MediaRouteSelector.Builder()
            .addControlCategory(CastMediaControlIntent.categoryForCast(CastMediaControlIntent.DEFAULT_MEDIA_RECEIVER_APPLICATION_ID))
            .build();

    private VideoCastManager() {
    }

    public static VideoCastManager getInstance() {
        return instance;
    }

    public MediaRouteSelector getMediaRouteSelector() {
        return mediaRouteSelector;
    }
}
