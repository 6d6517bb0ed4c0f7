package com.lanvilor.core;

import com.lanvilor.cache.FileCache;
import com.lanvilor.sdk.apis.FilesRequestBuilder;

import java.io.File;

/**
 * Finds an item's thumbnail in the file cache.
 */
public final class ThumbnailHelper {

    private ThumbnailHelper() {
    }

    /**
     * Makes sure the caches are open.
     */
    public static void initialize() {
        FileCache.getInstance();
    }

    /**
     * The cached thumbnail file of that size, or null.
     */
    public static File findThumbnail(String sourceId, boolean isOffline, FilesRequestBuilder.ThumbnailSize size) {
        String key = FileCache.getCacheKey(sourceId, ThumbnailDownloader.toCacheFileType(size));
        return FileCache.getInstance().getFile(key, FileCache.getCacheType(isOffline));
    }
}
