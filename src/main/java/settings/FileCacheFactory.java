package settings;

import android.content.Context;

import com.lanvilor.cache.FileCache;
import com.lanvilor.sdk.wrapper.utils.PackageUtils;

/**
 * Creates the one FileCache of the process and opens its caches in the background.
 */
public final class FileCacheFactory {

    private static FileCache instance;

    private FileCacheFactory() {
    }

    public static synchronized FileCache get(Context context) {
        if (instance == null) {
            final FileCache cache = new FileCache();
            instance = cache;
            PackageUtils.runInBackground(() -> FileCache.initCaches(cache));
        }
        return instance;
    }
}
