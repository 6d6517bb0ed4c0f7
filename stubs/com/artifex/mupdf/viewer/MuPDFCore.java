// Stand-in for the MuPDF viewer's com.artifex.mupdf.viewer.MuPDFCore (the native renderer is not
// available here). Written from its callers; it opens the file through the fitz stand-in, which
// hands on to Apache PDFBox. A file that can't be opened throws an unchecked exception, which the
// callers already report as a failed open.
package com.artifex.mupdf.viewer;

import android.graphics.ColorFilter;

import com.artifex.mupdf.fitz.Document;
import com.artifex.mupdf.fitz.Outline;

public class MuPDFCore {
    final Document document;
    ColorFilter colorFilter;
    int backgroundColor;

    public MuPDFCore(String path) {
        document = Document.openDocument(path);
    }

    public int countPages() {
        return document.countPages();
    }

    /**
     * The table of contents with zero-based pages, or null when the book has none.
     */
    public Outline[] loadOutline() {
        return document.loadOutline();
    }

    public void setColorFilter(ColorFilter filter) {
        colorFilter = filter;
    }

    public void setBackgroundColor(int color) {
        backgroundColor = color;
    }
}
