// Stand-in for MuPDF's com.artifex.mupdf.fitz.android.AndroidDrawDevice. The fitting maths is
// done here; drawing needs the native renderer, which this build lacks, so drawPage throws.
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

    public static Bitmap drawPage(Page page, Matrix ctm) {
        throw new UnsupportedOperationException("No PDF renderer in this build");
    }
}
