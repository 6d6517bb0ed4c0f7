package com.lanvilor;

import android.graphics.Bitmap;

import com.lanvilor.cache.FileCache;
import com.squareup.picasso.Transformation;

/**
 * Picasso transformation that blurs the loaded image (a three-pass box blur, which comes close to
 * a Gaussian one) and, when asked, stores the result in the file cache under the item's key for
 * the given cache file type, so a later load can read the blurred file directly.
 */
public class BlurTransformation implements Transformation {
    private final String sourceId;
    private final String link;
    private final boolean saveToCache;
    private final int radius;
    private final boolean blur;
    private final boolean searchCache;
    private final boolean downscale;
    private final FileCache.CacheFileType cacheFileType;

    /**
     * @param sourceId      item id, the cache key base; no caching without it
     * @param link          extra part of the Picasso key (may be null)
     * @param saveToCache   store the blurred bitmap in the file cache
     * @param radius        blur radius in pixels of the source image
     * @param blur          false returns the image unchanged
     * @param searchCache   cache kind, as FileCache.getCacheType(boolean) takes it
     * @param downscale     blur a half-size copy (faster, and looks the same once blurred)
     * @param cacheFileType kind of cached file, part of the cache key
     */
    public BlurTransformation(String sourceId, String link, boolean saveToCache, int radius, boolean blur,
                              boolean searchCache, boolean downscale, FileCache.CacheFileType cacheFileType) {
        this.sourceId = sourceId;
        this.link = link;
        this.saveToCache = saveToCache;
        this.radius = Math.max(1, radius);
        this.blur = blur;
        this.searchCache = searchCache;
        this.downscale = downscale;
        this.cacheFileType = cacheFileType;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        if (!blur) {
            return source;
        }
        int width = source.getWidth();
        int height = source.getHeight();
        int r = radius;
        Bitmap work;
        if (downscale && width > 1 && height > 1) {
            work = Bitmap.createScaledBitmap(source, Math.max(1, width / 2), Math.max(1, height / 2), true);
            r = Math.max(1, radius / 2);
        } else {
            work = source.copy(Bitmap.Config.ARGB_8888, true);
        }
        int w = work.getWidth();
        int h = work.getHeight();
        int[] pixels = new int[w * h];
        work.getPixels(pixels, 0, w, 0, 0, w, h);
        int[] buffer = new int[w * h];
        for (int pass = 0; pass < 3; pass++) {
            boxBlur(pixels, buffer, w, h, r, true);
            boxBlur(buffer, pixels, w, h, r, false);
        }
        Bitmap result = Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
        if (work != source) {
            work.recycle();
        }
        // Picasso requires the source to be recycled when another bitmap is returned.
        source.recycle();

        if (saveToCache && sourceId != null && cacheFileType != null) {
            FileCache.getInstance().putBitmap(FileCache.getCacheKey(sourceId, cacheFileType), result,
                    FileCache.getCacheType(searchCache));
        }
        return result;
    }

    /**
     * One box pass along rows (horizontal) or columns, from in to out, per ARGB channel.
     */
    private static void boxBlur(int[] in, int[] out, int w, int h, int r, boolean horizontal) {
        int lines = horizontal ? h : w;
        int length = horizontal ? w : h;
        for (int line = 0; line < lines; line++) {
            long a = 0, red = 0, green = 0, blue = 0;
            int count = 0;
            // Window sums over [i - r, i + r], clamped to the line.
            for (int k = 0; k <= Math.min(r, length - 1); k++) {
                int p = in[index(line, k, w, horizontal)];
                a += p >>> 24; red += (p >> 16) & 0xff; green += (p >> 8) & 0xff; blue += p & 0xff;
                count++;
            }
            for (int i = 0; i < length; i++) {
                out[index(line, i, w, horizontal)] = (int) ((a / count) << 24 | (red / count) << 16
                        | (green / count) << 8 | (blue / count));
                int leaving = i - r;
                if (leaving >= 0) {
                    int p = in[index(line, leaving, w, horizontal)];
                    a -= p >>> 24; red -= (p >> 16) & 0xff; green -= (p >> 8) & 0xff; blue -= p & 0xff;
                    count--;
                }
                int entering = i + r + 1;
                if (entering < length) {
                    int p = in[index(line, entering, w, horizontal)];
                    a += p >>> 24; red += (p >> 16) & 0xff; green += (p >> 8) & 0xff; blue += p & 0xff;
                    count++;
                }
            }
        }
    }

    private static int index(int line, int pos, int w, boolean horizontal) {
        return horizontal ? line * w + pos : pos * w + line;
    }

    @Override
    public String key() {
        return "blur:" + sourceId + ":" + link + ":" + radius + ":" + blur + ":" + downscale;
    }
}
