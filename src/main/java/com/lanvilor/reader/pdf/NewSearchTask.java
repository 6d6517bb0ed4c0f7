/*
 * Searches a MuPDF document for text page by page on an AsyncTask while a horizontal progress
 * dialog shows the page reached. execute cancels any earlier search, picks a start page and steps
 * by direction until a page has hits or the range ends. Hits are scaled to the screen width and
 * returned as rectangles with their page index. The found and not-found hooks run on the UI thread
 * and are empty here. stop cancels the task and is reached from the dialog's cancel and its
 * negative button.
 */
package com.lanvilor.reader.pdf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

import androidx.annotation.Nullable;

import com.artifex.mupdf.fitz.Document;
import com.artifex.mupdf.fitz.Matrix;
import com.artifex.mupdf.fitz.Page;
import com.artifex.mupdf.fitz.Quad;
import com.artifex.mupdf.fitz.Rect;
import com.artifex.mupdf.fitz.android.AndroidDrawDevice;
import com.artifex.mupdfdemo.AsyncTask;
import com.artifex.mupdfdemo.ISearchTask;
import com.artifex.mupdfdemo.SearchTaskResult;
import com.lanvilor.app.R;
import com.lanvilor.sdk.wrapper.utils.PackageUtils;

@Deprecated
public class NewSearchTask implements ISearchTask {
    /**
     * Must be an Activity, since every dialog update casts it.
     */
    private Context context;
    private Document document;
    /**
     * The running search, or null when none is active.
     */
    private AsyncTask<Void, Integer, SearchTaskResult> mSearchTask;

    public NewSearchTask(Context context, Document doc) {
        this.context = context;
        this.document = doc;
    }

    @Override
    public void onTextFound(SearchTaskResult result) { }

    @Override
    public void onTextNotFound(String query) { }

    @Override
    public void execute(@Nullable final String text, final int direction, final int displayPage, int searchPage) {
        // Cancels any earlier search so only one runs at a time.
        stop();

        final int pageCount = document.countPages();
        // -1 means no earlier hit, so the search starts on the shown page; otherwise it steps past
        // the hit: a hit on page 4 with direction 1 starts at 5, and with -1 at 3.
        int startIndex = searchPage == -1 ? displayPage : searchPage + direction;

        final ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setTitle(context.getString(R.string.searching_progress));
        progressDialog.setOnCancelListener(di -> stop());
        progressDialog.setButton(ProgressDialog.BUTTON_NEGATIVE,
                context.getString(2131755221),
                this::stopOnDialogButton);
        // The maximum is the page count because progress is reported one-based, as index + 1.
        progressDialog.setMax(pageCount);

        final int finalStartIndex = startIndex;
        mSearchTask = new AsyncTask<Void, Integer, SearchTaskResult>() {
            @Override
            protected void onCancelled() {
                PackageUtils.runInUIThread(new PackageUtils.ActivityRunnable((Activity) context) {
                    @Override
                    public void run(Activity owner) {
                        // The listener is removed first, so cancelling the dialog does not call
                        // stop again.
                        progressDialog.setOnCancelListener(null);
                        progressDialog.cancel();
                    }
                });
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                PackageUtils.runInUIThread(new PackageUtils.ActivityRunnable((Activity) context) {
                    @Override
                    public void run(Activity owner) {
                        progressDialog.show();
                        progressDialog.setProgress(finalStartIndex + 1);
                    }
                });
            }

            @Override
            protected SearchTaskResult doInBackground(Void... args) {
                // Stops at either end of the document or on cancel; starting at 0 with direction
                // -1 searches only page 0.
                for (int index = finalStartIndex; index >= 0 && index < pageCount && !isCancelled(); index += direction) {
                    publishProgress(index + 1);

                    Page page = document.loadPage(index);
                    Quad[] searchHits = page.search(text);

                    if (searchHits != null && searchHits.length > 0) {
                        // Scales hit quads to fit the page width to the screen width, so the boxes
                        // are in screen pixels.
                        Matrix matrix = AndroidDrawDevice.fitPageWidth(page,
                                PackageUtils.getResources().getDisplayMetrics().widthPixels);
                        // Work out bounding rectangles for all quads
                        for (Quad quad : searchHits) {
                            quad.transform(matrix);
                        }
                        Rect[] searchBoxes = new Rect[searchHits.length];
                        for (int i = 0; i < searchHits.length; i++)
                            searchBoxes[i] = searchHits[i].toRect();

                        // Each loaded page is destroyed on both the hit path and the miss path.
                        page.destroy();
                        return new SearchTaskResult(index, searchBoxes);
                    }
                    page.destroy();
                }
                // Null when no page in range has a hit.
                return null;
            }

            @Override
            protected void onPostExecute(final SearchTaskResult result) {
                PackageUtils.runInUIThread(new PackageUtils.ActivityRunnable((Activity) context) {
                    @Override
                    public void run(Activity owner) {
                        // The dialog is dismissed before the result is reported.
                        progressDialog.dismiss();
                        final boolean isFound = result != null;
                        if (isFound)
                            onTextFound(result);
                        else
                            onTextNotFound(text);
                    }
                });
            }

            @Override
            protected void onProgressUpdate(final Integer... values) {
                PackageUtils.runInUIThread(new PackageUtils.ActivityRunnable((Activity) context) {
                    @Override
                    public void run(Activity owner) {
                        progressDialog.setProgress(values[0]);
                    }
                });
            }
        };

        mSearchTask.execute();
    }

    @Override
    public void stop() {
        if (mSearchTask != null) {
            // Cancelling also ends the page loop, which checks isCancelled before each page.
            mSearchTask.cancel(true);
            mSearchTask = null;
        }
    }

    private void stopOnDialogButton(DialogInterface dialog, int which) {
        stop();
    }

    /**
     * Static entry that routes a dialog button press to the task's stop.
     */
    public static void handleDialogChoice(NewSearchTask task, DialogInterface dialog, int which) {
        task.stopOnDialogButton(dialog, which);
    }
}
