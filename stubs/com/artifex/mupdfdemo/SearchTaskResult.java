// Stand-in for the MuPDF Android demo's com.artifex.mupdfdemo.SearchTaskResult: the page of the
// last search hit and its boxes, kept in one shared slot.
package com.artifex.mupdfdemo;

import com.artifex.mupdf.fitz.Rect;

public class SearchTaskResult {
    public final int pageNumber;
    public final Rect[] searchBoxes;

    private static SearchTaskResult singleton;

    public SearchTaskResult(int pageNumber, Rect[] searchBoxes) {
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
