/*
 * Lazily creates a single ThumbnailCache bound to the application context. During creation it
 * sizes a bitmap cache from the device's memory class.
 */
package app.dispatch;

import android.app.ActivityManager;
import android.content.Context;
import android.content.res.Resources;

import org.androidannotations.api.view.OnViewChangedNotifier;

import com.lanvilor.app.R;

public final class ThumbnailCache extends ContextHolder {
    private static ThumbnailCache instance;
    private Context appContext;

    public static ThumbnailCache getInstance(Context context) {
        // This check is not synchronized, unlike RateLimiter.getInstance, so concurrent first
        // calls could each run the creation path.
        if (instance == null) {
            OnViewChangedNotifier previous = OnViewChangedNotifier.replaceNotifier(null);
            Context applicationContext = context.getApplicationContext();
            ThumbnailCache cache = new ThumbnailCache(applicationContext);
            instance = cache;
            Resources resources = applicationContext.getResources();
            resources.getDimensionPixelSize(R.dimen.thumbnail_frame_width);
            resources.getDimensionPixelSize(R.dimen.thumbnail_frame_height);
            // Fills the inherited context field from appContext, which the constructor set to the
            // application context.
            cache.context = cache.appContext;
            int memoryClass = ((ActivityManager) cache.context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
            // half of the memory class, in megabytes
            int size = memoryClass > 0 ? (int) (memoryClass / 2.0) : 512000;
            // Example: a memory class of 256 gives 128, so the cache holds up to 128 × 1048576 =
            // 134217728 bytes of bitmaps.
            new BitmapLruCache(cache, size * 1048576);
            OnViewChangedNotifier.replaceNotifier(previous);
        }

        return instance;
    }

    private ThumbnailCache(Context context) {
        this.appContext = context;
    }
}
