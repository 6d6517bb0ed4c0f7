// Stand-in for the MuPDF viewer's com.artifex.mupdf.viewer.SearchTask. Searching needs the native
// engine; since no MuPDFCore can be opened in this build, search throws.
package com.artifex.mupdf.viewer;

import android.content.Context;

public abstract class SearchTask {
    private final Context context;
    private final MuPDFCore core;
    private String lastQuery;

    public SearchTask(Context context, MuPDFCore core) {
        this.context = context;
        this.core = core;
    }

    protected abstract void onResult(SearchTaskResult result);

    public void search(String text, int direction, int displayPage, int searchPage) {
        lastQuery = text;
        throw new UnsupportedOperationException("No PDF engine in this build");
    }

    public void stop() {
    }

    /**
     * The text of the latest search() call.
     */
    public String getLastQuery() {
        return lastQuery;
    }
}
