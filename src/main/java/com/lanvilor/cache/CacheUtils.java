/*
 * Finds cached files for CloudFile objects and works out the byte limits used when the disk caches
 * are opened. Lookups go through the FileCache singleton and try the source id first, then the
 * source link. Size limits start from the max-cache setting. If that is unset, they fall back to
 * half the measured filesystem capacity, capped at 536870912 bytes. getReservedCacheSize and
 * getUserCacheSize then split that limit about 20/80.
 */
package com.lanvilor.cache;

import android.os.StatFs;
import android.text.TextUtils;

import com.lanvilor.client.CloudFile;
import com.lanvilor.sdk.wrapper.utils.PackageUtils;
import com.lanvilor.utils.Log;
import com.lanvilor.utils.MimeUtils;

import settings.AppSettings;

import java.io.File;

public class CacheUtils {
    /**
     * Reports the full capacity of the filesystem that holds the path (block count times block
     * size), not the bytes used inside it. Any failure, such as a path StatFs cannot read, is
     * logged and gives 0.
     */
    public static long getTotalBytes(String path) {
        long result = 0;
        Exception hidden;
        try {
            StatFs fs = new StatFs(path);
            result = fs.getBlockCountLong() * fs.getBlockSizeLong();
        } catch (Exception ex) {
            hidden = ex;
            Log.error("CacheUtils", hidden.getMessage(), hidden);
            }
        return result;
    }

    @Deprecated
    public static File getPreviewFile(CloudFile file,boolean useTempCache) {
        // Without the temp cache the full cached file is tried first. The PREVIEW variant is
        // looked up only when that misses and the MIME type is non-empty and previewable.
        FileCache.CacheFileType targetCacheType = useTempCache ? FileCache.CacheFileType.PREVIEW : FileCache.CacheFileType.FILE_CACHE;
        File previewFile = getCacheFile(file,targetCacheType);
        if(previewFile == null && !useTempCache) {
            boolean hasMimeType = false;
            String mimeType = file.getMimeType();
            if(!TextUtils.isEmpty(mimeType) && MimeUtils.isPreviewable(mimeType)){
                hasMimeType = true;
            }
            if(hasMimeType) {
                previewFile = getCacheFile(file,FileCache.CacheFileType.PREVIEW);
            }
        }
        return previewFile;
    }

    public static File getCacheFile(CloudFile file,
                                    FileCache.CacheFileType cacheFileType) {
        // The pending tag picks the cache for both lookups, but in opposite ways: a tagged file is
        // looked up by id in SEARCH and by link in USER, and an untagged file the other way round.
        // The link lookup runs only when the id misses and a link exists.
        String id = file.getSourceId();
        boolean isSentFile = file.hasPendingTag();
        File cacheFile = FileCache.getInstance().getFile(FileCache.buildFileName(id, cacheFileType), FileCache.getCacheType(isSentFile));
        if(cacheFile == null && !TextUtils.isEmpty(file.getSourceLink())) {
            String link = file.getSourceLink();
            boolean isLinkValid = !file.hasPendingTag();
            cacheFile = FileCache.getInstance().getFile(FileCache.buildFileName(link, cacheFileType), FileCache.getCacheType(isLinkValid));
        }
        return cacheFile;
    }

    public static File getExportFile(String id,String publicLink,boolean isMine) {
        // Owned exports use findFile, which creates an entry when none exists, so the returned
        // path may hold no data yet. Others use getFile, which returns null unless a non-empty
        // file is already cached.
        String cacheKey = FileCache.buildKey(id, publicLink);
        return isMine ? FileCache.getInstance().findFile(cacheKey,FileCache.CacheType.EXPORT)
                      : FileCache.getInstance().getFile(cacheKey, FileCache.CacheType.EXPORT);
    }

    public static long getMaxCacheSize() {
        AppSettings pm = new AppSettings(PackageUtils.getAppContext());
        long currentSize = getCurrentCacheSize();
        long maxSize = pm.maxCacheSize().getOr(0L);
        // A positive stored setting wins. Otherwise half the measured size is used, capped at
        // 536870912: 1073741824 measured gives 536870912, and 400000000 measured gives 200000000.
        if(maxSize<=0) {
            double median = currentSize * 0.5f;
            maxSize = (long) Math.min(median,536870912.0f);
        }
        return maxSize;
    }

    public static long getReservedCacheSize() {
        long cacheSize = getMaxCacheSize();
        // The fallback constants here and in getUserCacheSize apply only when the computed maximum
        // is not positive. With a 536870912 maximum, the reserve is about 107 million bytes, which
        // leaves about 429 million for getUserCacheSize.
        return cacheSize > 0 ? (long) (cacheSize * 0.2F) : 134217728L;
    }

    public static long getUserCacheSize() {
        long cacheSize = getMaxCacheSize();
        return cacheSize > 0 ? cacheSize - getReservedCacheSize() : 402653184L;
    }

    public static long getCurrentCacheSize() {
        long currentSize = 0;
        // Folder lookups go through FileCache.getCache, which may queue a background
        // re-initialization when a folder is missing. A folder that is not open adds nothing to
        // the sum.
        File userCacheDir = FileCache.getInstance().getDirectory(FileCache.CacheType.USER);
        if(userCacheDir != null) {
            currentSize = getTotalBytes(userCacheDir.getPath());
        }
        File searchCacheDir = FileCache.getInstance().getDirectory(FileCache.CacheType.SEARCH);
        if(searchCacheDir != null) {
          currentSize += getTotalBytes(searchCacheDir.getPath());
        }
        // The sum is of filesystem capacities from getTotalBytes, not of cached bytes. A zero
        // total falls back to 536870912, so the result is always positive.
        return currentSize > 0 ? currentSize : 536870912;
    }

    public static File getCachedFile(String id, String publicLink, boolean isMine) {
        // Same lookup as getExportFile, with the same meaning for isMine.
        return getExportFile(id, publicLink, isMine);
    }
}
