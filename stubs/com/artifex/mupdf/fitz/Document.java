// Stand-in for MuPDF's com.artifex.mupdf.fitz.Document (the native renderer is not available
// here). Written from the callers; opening a document always fails, with the unchecked
// exception that the real binding throws when it cannot open a file.
package com.artifex.mupdf.fitz;

public class Document {

    protected Document() {
    }

    /**
     * Always throws: this build carries no PDF engine.
     */
    public static Document openDocument(String path) {
        throw new UnsupportedOperationException("No PDF engine in this build: cannot open " + path);
    }

    public int countPages() {
        return 0;
    }

    public Page loadPage(int number) {
        throw new IndexOutOfBoundsException("No page " + number + " in a document with no pages");
    }

    public void destroy() {
    }
}
