package com.lanvilor.core;

import android.net.Uri;

import com.lanvilor.sdk.wrapper.Api;
import com.lanvilor.sdk.wrapper.utils.PackageUtils;
import com.lanvilor.utils.LocalFileUtils;
import com.lanvilor.utils.Logger;

/**
 * Finds the address that a player streams an item from: a local path as a file URI, a cloud file
 * as its preview address on the cloud API.
 */
public final class CastUrlResolver {

    private static final CastUrlResolver instance = new CastUrlResolver();

    private CastUrlResolver() {
    }

    public static CastUrlResolver getInstance() {
        return instance;
    }

    /**
     * The address, or null when it can't be had.
     */
    public Uri resolve(String sourceId, boolean isOffline) {
        if (LocalFileUtils.isLocalPath(sourceId)) {
            return Uri.fromFile(new java.io.File(sourceId));
        }
        try {
            return Api.getInstance().getFilesBuilder().getPreviewUri(sourceId, null);
        } catch (Exception e) {
            Logger.error("CastUrlResolver", "Cannot resolve " + sourceId, e);
            return null;
        }
    }

    /**
     * Resolves off the caller's thread and tells the listener the address or the failure.
     */
    public void resolveAsync(final String sourceId, final boolean isOffline, final CastUrlListener listener) {
        PackageUtils.runInBackground(new Runnable() {
            @Override
            public void run() {
                Uri uri = resolve(sourceId, isOffline);
                if (uri != null) {
                    listener.onUriResolved(sourceId, uri);
                } else {
                    listener.onSourceError(sourceId);
                }
            }
        });
    }

    public interface CastUrlListener {
        void onUriResolved(String sourceId, Uri uri);

        void onSourceError(String sourceId);
    }
}
