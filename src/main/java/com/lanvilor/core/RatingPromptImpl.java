/*
 * Holds the single RatingPromptImpl that RatingPrompt uses, created lazily on the first obtain
 * call.
 */
package com.lanvilor.core;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class RatingPromptImpl extends RatingPrompt {
    private static RatingPromptImpl instance;

    private RatingPromptImpl(Context context) {
    }

    public static RatingPromptImpl obtain(Context context) {
        // Later calls skip creation and return the stored instance, whatever context they pass.
        if (instance == null) {
            // Detach the current injector while the singleton is created, then restore it.
            OnViewChangedNotifier previous = OnViewChangedNotifier.replaceNotifier(null);
            RatingPromptImpl target = new RatingPromptImpl(context.getApplicationContext());
            instance = target;
            OnViewChangedNotifier.replaceNotifier(previous);
        }
        return instance;
    }
}
