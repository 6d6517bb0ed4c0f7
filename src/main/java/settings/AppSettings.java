package settings;

import android.content.Context;

import org.androidannotations.api.sharedpreferences.LongPrefField;
import org.androidannotations.api.sharedpreferences.SharedPreferencesHelper;

/**
 * Settings of the file cache, in their own private preferences file.
 */
public final class AppSettings extends SharedPreferencesHelper {

    public AppSettings(Context context) {
        super(context.getSharedPreferences("CacheSettings", Context.MODE_PRIVATE));
    }

    /** Largest size of the user cache in bytes; 0 (unset) lets the cache pick its own limit. */
    public LongPrefField maxCacheSize() {
        return longField("maxCacheSize", 0L);
    }
}
