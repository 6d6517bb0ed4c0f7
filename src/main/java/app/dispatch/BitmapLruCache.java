/*
 * An LruCache whose capacity is measured in bytes, with each entry weighed by its Bitmap's byte
 * count; the holder argument is not stored.
 */
package app.dispatch;

import android.graphics.Bitmap;

import android.util.LruCache;

class BitmapLruCache extends LruCache {
    BitmapLruCache(ContextHolder holder, int maxSizeBytes) {
        super(maxSizeBytes);
    }

    @Override
    protected int sizeOf(Object key, Object entry) {
        Bitmap value = (Bitmap) entry;
        return value.getByteCount();
    }
}
