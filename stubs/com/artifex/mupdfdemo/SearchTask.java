// Stand-in for the MuPDF Android demo's com.artifex.mupdfdemo.SearchTask. Searching needs the
// native engine; since no MuPDFCore can be opened in this build, execute throws.
package com.artifex.mupdfdemo;

import android.content.Context;

public abstract class SearchTask implements ISearchTask {
    private final Context context;
    private final MuPDFCore core;

    public SearchTask(Context context, MuPDFCore core) {
        this.context = context;
        this.core = core;
    }

    @Override
    public void execute(String text, int direction, int displayPage, int searchPage) {
        throw new UnsupportedOperationException("No PDF engine in this build");
    }

    @Override
    public void stop() {
    }
}
