package app.dispatch;

import android.graphics.Bitmap;

import android.util.LruCache;

/**
 * LRU cache weighted by bitmap byte count, so the max size passed in is in bytes.
 */
class BitmapLruCache extends LruCache {
    BitmapLruCache(ContextHolder holder, int i) {
        super(i);
    }

    @Override
    protected int sizeOf(Object object, Object object2) {
        Bitmap value = (Bitmap) object2;
        return value.getByteCount();
    }
}
