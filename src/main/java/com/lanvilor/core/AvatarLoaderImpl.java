/*
 * Holds the single AvatarLoaderImpl that AvatarLoader.getInstance hands out, created lazily on the
 * first obtain call.
 */
package com.lanvilor.core;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class AvatarLoaderImpl extends AvatarLoader {
    private static AvatarLoaderImpl instance;

    private AvatarLoaderImpl(Context context) {
    }

    public static AvatarLoaderImpl obtain(Context context) {
        // Later calls skip creation and return the stored instance, whatever context they pass.
        if (instance == null) {
            // Detach the current injector while the singleton is created, then restore it.
            OnViewChangedNotifier previous = OnViewChangedNotifier.replaceNotifier(null);
            AvatarLoaderImpl target = new AvatarLoaderImpl(context.getApplicationContext());
            instance = target;
            OnViewChangedNotifier.replaceNotifier(previous);
        }
        return instance;
    }
}
