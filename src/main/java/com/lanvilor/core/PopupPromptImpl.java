/*
 * Holds the single PopupPromptImpl that PopupPrompt.getInstance hands out, created lazily on the
 * first obtain call.
 */
package com.lanvilor.core;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class PopupPromptImpl extends PopupPrompt {
    private static PopupPromptImpl instance;

    private PopupPromptImpl(Context context) {
    }

    public static PopupPromptImpl obtain(Context context) {
        // Later calls skip creation and return the stored instance, whatever context they pass.
        if (instance == null) {
            // Detach the current injector while the singleton is created, then restore it.
            OnViewChangedNotifier previous = OnViewChangedNotifier.replaceNotifier(null);
            PopupPromptImpl target = new PopupPromptImpl(context.getApplicationContext());
            instance = target;
            OnViewChangedNotifier.replaceNotifier(previous);
        }
        return instance;
    }
}
