// Stand-in for the MuPDF viewer's com.artifex.mupdf.viewer.SearchTaskResult: the page of the
// last search hit and its boxes, kept in one shared slot.
package com.artifex.mupdf.viewer;

import com.artifex.mupdf.fitz.Quad;

public class SearchTaskResult {
    public final String txt;
    public final int pageNumber;
    public final Quad[] searchBoxes;

    private static SearchTaskResult singleton;

    public SearchTaskResult(String txt, int pageNumber, Quad[] searchBoxes) {
        this.txt = txt;
        this.pageNumber = pageNumber;
        this.searchBoxes = searchBoxes;
    }

    public static SearchTaskResult get() {
        return singleton;
    }

    public static void set(SearchTaskResult result) {
        singleton = result;
    }
}
