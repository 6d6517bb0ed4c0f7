/*
 * Supplies download tuning values. Each getter reads an integer resource through DownloadService
 * and falls back to a default when that resource is missing or not positive. The thread and
 * connection defaults come from the processor count, fixed once when the class loads. The cache
 * and segment size defaults are fixed constants.
 */
package app.download;

import android.content.res.Resources;

import com.lanvilor.app.R;
import com.lanvilor.sdk.download.DownloadService;

public class DownloadConfig {
    private static final int bufferSize;
    private static final int coreThreadCount;
    private static final int maxConnections;
    private static final int segmentThreadCount;

    static {
        // With 4 processors, core threads default to 5 and segment threads to 9, and max
        // connections and buffer size both default to 5.
        int availableProcessors = Runtime.getRuntime().availableProcessors();
        coreThreadCount = availableProcessors + 1;
        segmentThreadCount = (availableProcessors * 2) + 1;
        maxConnections = coreThreadCount;
        bufferSize = maxConnections;
    }

    public static int getMaxConnections() {
        return getIntResourceOrDefault(R.integer.download_max_connections, maxConnections);
    }

    public static int getSegmentThreadCount() {
        return getIntResourceOrDefault(R.integer.download_segment_threads, segmentThreadCount);
    }

    public static long getMaxCacheSize() {
        // 20971520 is 20 × 1024 × 1024, and the 2097152 used by getMinSegmentSize is 2 × 1024 ×
        // 1024.
        return (long) getIntResourceOrDefault(R.integer.download_max_cache_size, 20971520);
    }

    public static long getMinSegmentSize() {
        return (long) getIntResourceOrDefault(R.integer.download_min_segment_size, 2097152);
    }

    public static int getBufferSize() {
        return getIntResourceOrDefault(R.integer.download_buffer_size, bufferSize);
    }

    public static int getCoreThreadCount() {
        return getIntResourceOrDefault(R.integer.download_core_threads, coreThreadCount);
    }

    private static int getIntResourceOrDefault(int resourceId, int defaultValue) {
        try {
            int integer = DownloadService.getInstance().getResources().getInteger(resourceId);
            // A zero or negative resource value counts as unset. Only NotFoundException is caught,
            // so any other failure reaches the caller.
            return integer > 0 ? integer : defaultValue;
        } catch (Resources.NotFoundException unused) {
            return defaultValue;
        }
    }
}
