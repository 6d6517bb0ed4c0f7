package settings;

import android.content.Context;

import com.lanvilor.cache.FileCache;
import com.lanvilor.sdk.wrapper.utils.PackageUtils;

/**
 * Creates the one FileCache of the process and opens its caches: at once when first asked for off the
 * UI thread (the caller goes on to use them), else in the background.
 */
public final class FileCacheFactory {

    private static FileCache instance;

    private FileCacheFactory() {
    }

    public static synchronized FileCache get(Context context) {
        if (instance == null) {
            final FileCache cache = new FileCache();
            instance = cache;
            PackageUtils.runInNotUIThread(() -> FileCache.initCaches(cache));
        }
        return instance;
    }
}
