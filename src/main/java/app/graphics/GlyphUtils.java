/*
 * Tells whether a Paint's font can draw a string. On API 23 and later it asks Paint.hasGlyph. On
 * older versions it infers the answer from measured widths and, as a last step, from text bounds
 * compared against a fixed probe string, reusing one pair of Rects per thread.
 */
package app.graphics;

import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;

import androidx.core.util.Pair;

public final class GlyphUtils {
    private static final ThreadLocal<Pair<Rect, Rect>> boundsCache = new ThreadLocal<>();

    public static boolean hasGlyph(Paint paint, String glyph) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return paint.hasGlyph(glyph);
        }

        // A single whitespace character counts as present before the zero-width test below can
        // reject it.
        if (glyph.length() == 1 && Character.isWhitespace(glyph.charAt(0))) {
            return true;
        }


        float replacementCharWidth = paint.measureText("\udb3f\udffd");
        float emWidth = paint.measureText("m");
        float width = paint.measureText(glyph);


        if (width == 0f) {
            return false;
        }

        int codePointCount = glyph.codePointCount(0, glyph.length());

        // A multi-code-point string must stay within two "m" widths and be narrower than its code
        // points measured separately: pieces summing to 20 that draw together at 12 pass, and 20
        // or more fails.
        if (codePointCount > 1) {
            if (width > 2 * emWidth) {
                return false;
            }

            float maxAllowedWidth = 0;
            int start = 0;
            while (start < glyph.length()) {
                int end = start + Character.charCount(glyph.codePointAt(start));
                maxAllowedWidth += paint.measureText(glyph, start, end);
                start = end;
            }
            if (width >= maxAllowedWidth) {
                return false;
            }
        }

        if (width != replacementCharWidth) {
            return true;
        }

        Pair<Rect, Rect> bounds = boundsCache.get();
        if (bounds == null) {
            bounds = new Pair<>(new Rect(), new Rect());
            boundsCache.set(bounds);
        } else {
            bounds.first.setEmpty();
            bounds.second.setEmpty();
        }

        paint.getTextBounds("\udb3f\udffd", 0, "\udb3f\udffd".length(), bounds.first);
        paint.getTextBounds(glyph, 0, glyph.length(), bounds.second);
        return !bounds.first.equals(bounds.second);
    }
}
