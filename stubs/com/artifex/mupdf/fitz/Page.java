// Stand-in for MuPDF's com.artifex.mupdf.fitz.Page (native renderer not available here).
// No instance is ever made, because Document.openDocument always fails.
package com.artifex.mupdf.fitz;

public class Page {

    protected Page() {
    }

    public Rect getBounds() {
        throw new UnsupportedOperationException("No PDF engine in this build");
    }

    public Quad[] search(String needle) {
        throw new UnsupportedOperationException("No PDF engine in this build");
    }
}
