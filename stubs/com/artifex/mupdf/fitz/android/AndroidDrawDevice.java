// Stand-in for MuPDF's com.artifex.mupdf.fitz.android.AndroidDrawDevice (native renderer not
// available here). Apache PDFBox draws the page into a java.awt image, whose pixels are copied
// into an Android Bitmap.
package com.artifex.mupdf.fitz.android;

import android.graphics.Bitmap;

import com.artifex.mupdf.fitz.Matrix;
import com.artifex.mupdf.fitz.Page;
import com.artifex.mupdf.fitz.Rect;

public final class AndroidDrawDevice {

    private AndroidDrawDevice() {
    }

    /**
     * The scale that makes the page's width equal fitW pixels.
     */
    public static Matrix fitPageWidth(Page page, int fitW) {
        Rect bounds = page.getBounds();
        float width = bounds.x1 - bounds.x0;
        return new Matrix(width > 0 ? fitW / width : 1f);
    }

    /**
     * The page drawn at the scale of ctm (its a entry).
     */
    public static Bitmap drawPage(Page page, Matrix ctm) {
        java.awt.image.BufferedImage image = page.render(ctm.a);
        int width = image.getWidth();
        int height = image.getHeight();
        int[] pixels = image.getRGB(0, 0, width, height, null, 0, width);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }
}
