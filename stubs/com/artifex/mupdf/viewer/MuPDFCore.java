// Stand-in for the MuPDF viewer's com.artifex.mupdf.viewer.MuPDFCore (the native renderer is
// not available here). Written from its callers. Opening always fails with an unchecked
// exception, which the callers already catch and report as a failed open.
package com.artifex.mupdf.viewer;

import android.graphics.ColorFilter;

import com.artifex.mupdf.fitz.Outline;

public class MuPDFCore {
    private ColorFilter colorFilter;
    private int backgroundColor;

    public MuPDFCore(String path) {
        throw new UnsupportedOperationException("No PDF engine in this build: cannot open " + path);
    }

    public int countPages() {
        return 0;
    }

    /**
     * No engine, so no outline.
     */
    public Outline[] loadOutline() {
        return null;
    }

    public void setColorFilter(ColorFilter filter) {
        colorFilter = filter;
    }

    public void setBackgroundColor(int color) {
        backgroundColor = color;
    }
}
