/*
 * Holds the single ShareFolderSingleton, a ThumbnailDownloader, created lazily on the first obtain
 * call and reused after that.
 */
package com.lanvilor.core;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ShareFolderSingleton  extends ThumbnailDownloader {
    /**
     * Null until the first obtain call.
     */
    private static ShareFolderSingleton instance;

    private ShareFolderSingleton(Context context) {
    }

    public static ShareFolderSingleton obtain(Context context) {
        // Later calls skip creation and return the stored instance, whatever context they pass.
        if (instance == null) {
            // Detach the current injector while the singleton is created, then restore it.
            OnViewChangedNotifier previous = OnViewChangedNotifier.replaceNotifier(null);
            ShareFolderSingleton target = new ShareFolderSingleton(context.getApplicationContext());
            instance = target;
            OnViewChangedNotifier.replaceNotifier(previous);
        }
        return instance;
    }
}
