/*
 * Runnable that captures a file cache, a cache type and a size limit, then applies that limit
 * through FileCache.setCacheSize when run.
 */
package tasks;

import com.lanvilor.cache.FileCache;

/**
 * Applies a size limit to one of the file caches.
 */
public final class CacheLimitTask implements Runnable {
    private final FileCache cache;
    private final FileCache.CacheType type;
    private final long sizeLimit;

    public CacheLimitTask(FileCache cache, FileCache.CacheType type, long sizeLimit) {
        this.cache = cache;
        this.type = type;
        this.sizeLimit = sizeLimit;
    }

    @Override
    public void run() {
        // The limit applied is the one given at construction, even if the setting changed before
        // the task ran.
        FileCache.setCacheSize(cache, type, sizeLimit);
    }
}
