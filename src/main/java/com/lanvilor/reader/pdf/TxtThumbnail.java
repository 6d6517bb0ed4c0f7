/*
 * Builds a square preview image of a plain-text file by reading its first characters and drawing
 * them as small black wrapped text on a white background. createPreview reads the text under a
 * static lock and draws only when some text was read, so a read error or an empty file gives null.
 * getInstance hands out one shared instance, created on first use.
 */
package com.lanvilor.reader.pdf;

import app.ui.PreviewFactory;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.lanvilor.sdk.wrapper.utils.PackageUtils;
import com.lanvilor.utils.Log;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

public class TxtThumbnail implements PreviewFactory {

    private static final String TAG = TxtThumbnail.class.getName();

    /**
     * Multiplied by the display density and truncated to an int; e.g. density 2 gives 8 px text,
     * and density 1.5 gives 6 px.
     */
    private static final int FONT_SIZE = 4;

    private static TxtThumbnail mInstance;
    private static final Object mSyncObj = new Object();

    public static TxtThumbnail getInstance() {
        if (mInstance == null) {
            synchronized (TxtThumbnail.class) {
                if (mInstance == null) {
                    mInstance = new TxtThumbnail();
                }
            }
        }
        return mInstance;
    }

    private String getTextFromFile(String src) {
        BufferedReader reader = null;

        try {
            final StringBuilder text = new StringBuilder();
            reader = new BufferedReader(new FileReader(src));

            final char[] buf = new char[512];
            // A single read call of up to 512 characters, so the preview uses at most that much
            // from the start of the file, and possibly less. An empty file returns -1, which
            // leaves the text empty.
            final int size = reader.read(buf, 0, buf.length);
            // only the characters actually read
            if (size > 0) {
                text.append(buf, 0, size);
            }
            return text.toString();
        } catch (IOException ex) {
            Log.error(TAG, ex.getMessage(), ex);
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ignore) {
                }
            }
        }

        return null;
    }

    private Bitmap createBitmap(final String text,
                                final float fontSize,
                                final int textColor,
                                final int size) {
        StaticLayout layout;
        final Context context = PackageUtils.getAppContext();
        final DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // A square of side size, using 4 bits per colour channel.
        final Bitmap mBitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_4444);
        final Rect textRect = new Rect(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
        final Canvas mCanvas = new Canvas(mBitmap);

        final TextPaint mTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        mTextPaint.setColor(textColor);
        mTextPaint.setTextSize((int) (fontSize * metrics.density));

        // Lines wrap at the full bitmap width, with line spacing multiplier 1 and no extra
        // spacing.
        layout = new StaticLayout(text, mTextPaint, textRect.width(),
                Layout.Alignment.ALIGN_NORMAL, 1.0f, 1.0f, true);

        // The save/restore pair undoes the 10 px shift to the right. drawColor fills the whole
        // bitmap whatever the translation is, while the text is drawn shifted.
        mCanvas.save();
        mCanvas.translate(10, 0);

        mCanvas.drawColor(Color.WHITE);
        layout.draw(mCanvas);

        mCanvas.restore();

        return mBitmap;
    }

    @Override
    public Bitmap createPreview(String src, int maxSize) {
        Bitmap bitmap = null;

        synchronized (mSyncObj) {
            final String text = getTextFromFile(src);
            // isEmpty covers both the null returned on an IOException and an empty file.
            if (!TextUtils.isEmpty(text)) {
                bitmap = createBitmap(text, FONT_SIZE, Color.BLACK, maxSize);
            }
        }

        return bitmap;
    }
}
