// Stand-in for the MuPDF viewer's com.artifex.mupdf.viewer.SearchTask, written from its callers:
// looks for the text page by page on a background thread (through the fitz stand-in, which hands
// on to Apache PDFBox) and reports the first page with hits, or null, on the main thread.
package com.artifex.mupdf.viewer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.artifex.mupdf.fitz.Quad;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class SearchTask {
    private final Context context;
    private final MuPDFCore core;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private String lastQuery;
    private AtomicBoolean cancelled = new AtomicBoolean();

    public SearchTask(Context context, MuPDFCore core) {
        this.context = context;
        this.core = core;
    }

    protected abstract void onResult(SearchTaskResult result);

    /**
     * Starts on displayPage when searchPage is -1 (no earlier hit), else one step in direction past
     * searchPage; stops at the first page with hits or at either end.
     */
    public void search(final String text, final int direction, int displayPage, int searchPage) {
        stop();
        lastQuery = text;
        final int start = searchPage == -1 ? displayPage : searchPage + direction;
        // A stopped search keeps its own flag, so a newer search is not stopped with it (no
        // interrupt: it would close the file channel that PDFBox reads from).
        final AtomicBoolean stopped = new AtomicBoolean();
        cancelled = stopped;
        new Thread(() -> {
            SearchTaskResult result = null;
            int pages = core.countPages();
            for (int index = start; index >= 0 && index < pages && !stopped.get(); index += direction) {
                Quad[] hits = core.document.loadPage(index).search(text);
                if (hits.length > 0) {
                    result = new SearchTaskResult(text, index, hits);
                    break;
                }
            }
            if (!stopped.get()) {
                SearchTaskResult found = result;
                handler.post(() -> onResult(found));
            }
        }, "PDF search").start();
    }

    public void stop() {
        cancelled.set(true);
    }

    /**
     * The text of the latest search() call.
     */
    public String getLastQuery() {
        return lastQuery;
    }
}
