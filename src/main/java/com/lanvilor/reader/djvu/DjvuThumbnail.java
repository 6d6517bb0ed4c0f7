/*
 * Renders a preview bitmap from page 0 of a DjVu file: createPreview opens a DjvuCore for the
 * path, draws the page scaled to cover a size-by-size square, and destroys the core in a finally
 * block. An empty path, a failure to open or draw, or a zero page side gives null, and a static
 * lock lets only one preview be built at a time.
 */
package com.lanvilor.reader.djvu;

import app.ui.PreviewFactory;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.PointF;
import android.text.TextUtils;

import com.lanvilor.utils.Log;

import universe.constellation.orion.viewer.djvu.DjvuCore;

public class DjvuThumbnail implements PreviewFactory {

    private static final String TAG = "DjvuThumbnail";

    private static final Object mSyncObj = new Object();
    private static DjvuThumbnail mInstance;
    /**
     * Lazily builds the shared instance on the first call, testing again inside the class lock.
     */
    public static DjvuThumbnail getInstance() {
        if (mInstance == null) {
            synchronized(DjvuThumbnail.class) {
                if (mInstance == null) {
                    mInstance = new DjvuThumbnail();
                }
            }
        }
        return mInstance;
    }

    /**
     * Any Throwable from opening the file, errors included, is logged and becomes null.
     */
    private DjvuCore createCore(String path) {
        try {
            return new DjvuCore(path);
        } catch (Throwable e) {
            Log.error(TAG, e.getMessage(), e);
            return null;
        }
    }

    @Override
    public Bitmap createPreview(String path, int size) {
        synchronized(mSyncObj) {
            if (!TextUtils.isEmpty(path)) {
                DjvuCore mDjvuCore = createCore(path);
                if (mDjvuCore != null) {
                    try {
                        return createBitmap(mDjvuCore, size, size);
                    } catch (Exception e) {
                        Log.error(TAG, e.getMessage(), e);
                        return null;
                    } finally {
                        mDjvuCore.onDestroy();
                    }
                }
            }
            return null;
        }
    }

    private Bitmap createBitmap(DjvuCore mDjvuCore, int dstWidth, int dstHeight) {
        PointF pageSize = mDjvuCore.getPageSize(0);
        // A zero side would divide by zero in the scale below, so no bitmap is made.
        if (pageSize.x == 0 || pageSize.y == 0) {
            return null;
        }
        // scale the first page so that it covers the requested size
        float scaleX = dstWidth / pageSize.x;
        float scaleY = dstHeight / pageSize.y;
        // Taking the larger factor makes both sides at least the target: a 400x800 page at size
        // 200 gives scaleX 0.5 and scaleY 0.25, so scale 0.5 and a 200x400 bitmap.
        float scale = Math.max(scaleX, scaleY);
        Point newSize = new Point((int)Math.ceil(pageSize.x * scale), (int)Math.ceil(pageSize.y * scale));
        Bitmap bitmap = Bitmap.createBitmap(newSize.x, newSize.y, Bitmap.Config.ARGB_8888);
        int pageWidth = newSize.x;
        int pageHeight = newSize.y;
        mDjvuCore.drawPage(
                bitmap, scale, 0,
                pageWidth,  pageHeight,
                0,  0,
                pageWidth, pageHeight
        );
        return bitmap;
    }
}
