/*
 * Drives PDF viewing through MuPDF as one shared controller. openBook rejects an empty path,
 * rebinds the callback of a load still in progress, reuses a loaded file, or marks the state as
 * opening and queues openDocument. Open and load steps run as worker tasks: the core is built,
 * then pages are counted, search is set up, the saved position is restored and the outline is
 * flattened, before a ReaderViewEx is added to the parent view. mLoadingState holds 1 while
 * opening, 2 once loaded and -1 on failure. Page moves in the view flow back through
 * onChangeCurrentPage to pagination and the saved position.
 */
package com.lanvilor.reader.pdf;

import text.MessageBuilder;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.Keep;

import app.preview.ControllerListener;
import app.preview.BookPreviewFragment;

import com.artifex.mupdf.fitz.Outline;
import com.artifex.mupdf.viewer.MuPDFCore;
import com.artifex.mupdf.viewer.PageAdapter;
import com.artifex.mupdf.viewer.ReaderView;
import com.artifex.mupdf.viewer.SearchTask;
import com.artifex.mupdf.viewer.SearchTaskResult;
import com.facebook.login.CallbackGroup;
import com.lanvilor.app.R;
import com.lanvilor.components.IBookController;
import com.lanvilor.reader.BaseBookController;
import com.lanvilor.reader.OutlineItem;
import com.lanvilor.utils.ViewUtils;
import com.lanvilor.views.booksettings.BookTextStyle;
import com.lanvilor.views.booksettings.BookDisplayUtils;

import java.util.ArrayList;

@Keep
public class NewPdfController extends BaseBookController {
    private static final String TAG = NewPdfController.class.getName();

    private static NewPdfController mInstance = null;

    private String path;
    private IBookController.OpenCallback mOpenFileCallback = null;
    /**
     * Starts at 1 and is reset to 1 on failure, so the range checks in the page methods still work
     * without a document.
     */
    private int pageCount = 1;
    /**
     * Zero-based; getCurrentPage reports it one-based.
     */
    private int currentPage = 0;
    /**
     * Stays null when the document has no outline or the outline yields no usable entries.
     */
    private ArrayList<OutlineItem> outlineItems = null;

    private MuPDFCore pdfCore;
    private ReaderViewEx docView;
    private SearchTask searchTask;

    /**
     * Started in the constructor; every open and load step is queued here in order.
     */
    private final Worker worker = new Worker();

    private class ReaderViewEx extends ReaderView {

        public ReaderViewEx(Context context) {
            super(context);
        }

        @Override
        protected void onMoveToChild(int viewIndex) {
            super.onMoveToChild(viewIndex);
            // Keeps currentPage in step with the page the view settles on, including swipes.
            onChangeCurrentPage(viewIndex);
        }

        @Override
        protected void onTapMainDocArea() {
            // The motion callback is cast to CallbackGroup, so any other type throws
            // ClassCastException here.
            if (mOnMotionCallback != null)
                ((CallbackGroup)mOnMotionCallback).onBookAreaTapped();

        }

    }

    @Keep
    public static NewPdfController getInstance() {
        if (mInstance == null)
            synchronized (NewPdfController.class) {
                if (mInstance == null)
                    mInstance = new NewPdfController();
            }
        return mInstance;
    }


    /**
     * Private so getInstance is the only way in; the worker starts once, with the single instance.
     */
    private NewPdfController() {
        super();
        worker.start();
    }

    private void openDocument() {
        worker.add(new Worker.Task() {
            @Override
            public void work() {
                Log.d(TAG, MessageBuilder.of("Open document: ").append(path).toString());
                pdfCore = new MuPDFCore(path);
                // Styling the core right after creation lets the first render use the current text
                // style.
                updateColorStyle();
            }

            @Override
            public void run() {
                // Queued from the run step, so loading always follows creation of the core.
                loadDocument();
            }
        });
    }

    private void loadDocument() {
        worker.add(new Worker.Task() {

            @Override
            public void run() {
                // Skips building views when the controller was reset after this load was queued.
                if (isReset.get())
                    return;

                // Clamps a restored position that no longer fits: a saved page 40 in a 30-page
                // file becomes 0.
                if (currentPage < 0 || currentPage >= pageCount) {
                    currentPage = 0;
                }

                // A null core means creation or page counting failed, so the caller is told to
                // cancel.
                if (pdfCore == null) {
                    if (mOpenFileCallback != null)
                        mOpenFileCallback.onCancel();
                    return;
                }

                // A fresh view is built for each load; mParentView must already be set by
                // openBook.
                docView = new ReaderViewEx(mParentView.getContext());
                docView.setAdapter(new PageAdapter(docView.getContext(), pdfCore));
                docView.setScrollingType(ViewUtils.isVerticalScrollMode() ? ReaderView.ScrollingType.VERTICAL : ReaderView.ScrollingType.HORIZONTAL);
                docView.setLinksEnabled(true);

                mParentView.addView(docView,
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
                // Added after docView, so the pagination bar draws on top of the pages.
                setupPaginationView();

                // Acts only because the work step has already set the state to 2.
                loadPage(currentPage);
                if (mOpenFileCallback != null)
                    mOpenFileCallback.onSuccess();
            }

            @Override
            public void work() {
                try {
                    Log.d(TAG, "load document");
                    // Any throwable, including one from a null core, falls into the catch and
                    // marks the load as failed.
                    pageCount = pdfCore.countPages();
                    Log.d(TAG, "count pages of document " + pageCount);
                    searchTask = new SearchTaskEx(mContext, pdfCore);
                    // 2: document loaded
                    mLoadingState.set(2);
                    currentPage = getSavedPosition(mSourceId);
                } catch (Throwable ex) {
                    Log.e(TAG, ex.getMessage(), ex);
                    // Clearing the core makes the run step call onCancel instead of building
                    // views.
                    pdfCore = null;
                    pageCount = 1;
                    currentPage = 0;
                    // -1: loading failed
                    mLoadingState.set(-1);
                }
            }
        });

        worker.add(new Worker.Task() {
            @Override
            public void work() {
                // Also runs after a failed load, where the null core gives no outline.
                Outline[] outline = pdfCore != null ? pdfCore.loadOutline() : null;
                if (outline != null) {
                    outlineItems = new ArrayList<>();
                    proceedItems(outline, 0);
                } else {
                    outlineItems = null;
                }
            }

            // Entries without a title or with a page below 0 are skipped, but their children are
            // still visited one level deeper; a child of a skipped root stays at level 1.
            private void proceedItems(Outline[] outline, int level) {
                for (int i = 0; i < outline.length; ++i) {
                    Outline o = outline[i];
                    if ((o.title != null) && (o.page >= 0))
                        outlineItems.add(new OutlineItem(o.title, o.page, level));
                    if (o.down != null)
                        proceedItems(o.down, level + 1);
                }

            }

            @Override
            public void run() {
                // An empty list becomes null, so callers only need a null check.
                if (outlineItems != null && outlineItems.isEmpty())
                    outlineItems = null;
                if (mOpenFileCallback != null)
                    mOpenFileCallback.onProgress();
            }
        });
    }

    private void loadPage(int id) {
        // Page requests are ignored until the document is loaded.
        if (isInitOk()) {
            Log.d(TAG, "load page " + id);
            docView.setDisplayedViewIndex(id);
        }
    }

    @Override
    public boolean isSearchAvailable() {
        return true;
    }

    @Override
    public int getTotalPages() {
        return pageCount;
    }

    @Override
    public int getCurrentPage() {
        return currentPage + 1;
    }

    @Override
    public void nextPage() {
        // Does nothing on the last page; currentPage is not set here but follows the view through
        // onMoveToChild.
        if (currentPage < (pageCount - 1))
            loadPage(currentPage + 1);
    }

    @Override
    public void prevPage() {
        if (currentPage > 0)
            loadPage(currentPage - 1);
    }

    @Override
    public void setCurrentPage(int newPage) {
        // Takes a zero-based index; out-of-range values and the page already shown are ignored.
        if (newPage >= 0 && newPage < pageCount && newPage != currentPage)
            loadPage(newPage);
    }

    @Override
    public ArrayList<OutlineItem> getOutlineItems() {
        return outlineItems;
    }

    @Override
    public void setTextStyleMode(BookTextStyle mode) {
        // Restyles and refreshes only when the mode actually changes.
        if (mBookTextStyle != mode) {
            mBookTextStyle = mode;
            updateColorStyle();
        }
    }

    @Override
    public void openBook(Context context, ViewGroup parent, String id, String path, boolean isLocalPath, IBookController.OpenCallback callback) {
        // Clears the reset flag so the queued load's run step goes ahead.
        isReset.set(false);

        if (TextUtils.isEmpty(path)) {
            mLoadingState.set(-1);
            if (callback != null)
                callback.onCancel();
            return;
        }

        // 1: document is being opened
        if (mLoadingState.get() == 1 && TextUtils.equals(mFileName, path)) {
            // The same file is still opening: hand the pending load the newest callback and parent
            // instead of queuing a second open.
            mOpenFileCallback = callback;
            mParentView = parent;
            return;
        }

        mContext = context;
        mSourceId = id;

        boolean isNewFile = !TextUtils.equals(mFileName, path);

        mOpenFileCallback = callback;
        mParentView = parent;

        // The same file is already loaded: jump to page 0 and keep the existing core and view.
        if (isInitOk() && !isNewFile) {
            loadPage(0);
            return;
        }

        // Marking the state as opening before queuing lets a repeat call for this path take the
        // early return above.
        mLoadingState.set(1);
        this.path = path;
        openDocument();
    }

    @Override
    public boolean isInitOk() {
        // Only state 2 counts as ready; opening (1) and failed (-1) do not.
        return mLoadingState.get() == 2;
    }

    @Override
    public void setSearchCallback(final IBookController.SearchCallback callback) {
        mSearchCallback = callback;
    }

    @Override
    public void search(String query, int direction) {
        if (searchTask != null) {
            SearchTaskResult taskResult = SearchTaskResult.get();
            // Continues from the page of the last hit, or -1 when there is no previous result.
            int start = taskResult != null ? taskResult.pageNumber : -1;

            searchTask.search(query, direction, currentPage, start);
        }
    }

    @Override
    public void clearSearchBoxes() {
        // Clearing the shared result and rebuilding the children redraws pages without highlight
        // boxes.
        SearchTaskResult.set(null);
        if (docView != null)
            docView.resetupChildren();
    }

    private class SearchTaskEx extends SearchTask {

        public SearchTaskEx(Context context, MuPDFCore core) {
            super(context, core);
        }

        @Override
        protected void onResult(SearchTaskResult result) {
            // The result is shared through SearchTaskResult, so later searches and redraws read it
            // from there.
            SearchTaskResult.set(result);
            if (docView != null) {
                boolean isFound = result != null;
                if (isFound)
                    docView.setDisplayedViewIndex(result.pageNumber);

                docView.resetupChildren();
                if (mSearchCallback != null)
                    BookPreviewFragment.setSearchBoxExpanded(((ControllerListener) mSearchCallback).owner, NewPdfController.this, getLastQuery(), isFound);
                if (!isFound)
                    ViewUtils.showToast(SearchTaskResult.get() == null ? R.string.text_not_found : R.string.no_further_occurrences_found);
            }
        }

    }

    /**
     * The position is saved only when a source id is set, paired with the total page count.
     */
    private void onChangeCurrentPage(int newPage) {
        if (currentPage != newPage) {
            currentPage = newPage;
            if (paginationView != null)
                paginationView.notifyAll(currentPage);

            if (!TextUtils.isEmpty(mSourceId))
                savePosition(mSourceId, currentPage, getTotalPages());
        }
    }

    @Override
    public void stopSearch() {
        if (searchTask != null) {
            searchTask.stop();
        }
    }

    private void setupPaginationView() {
        if (getPaginationView() != null) {
            // A view can have only one parent, so the bar is detached from the previous one before
            // being added again.
            if (paginationView.getParent() != null)
                ((ViewGroup) paginationView.getParent()).removeView(paginationView);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            // Pins the pagination bar to the bottom of the parent, at its full width.
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            mParentView.addView(paginationView, params);
        }
    }

    /**
     * Does nothing without a core; refresh redraws any pages already shown.
     */
    private void updateColorStyle() {
        if (pdfCore != null) {
            pdfCore.setColorFilter(BookDisplayUtils.getColorFilter(mBookTextStyle));
            pdfCore.setBackgroundColor(BookDisplayUtils.getBackgroundColor(mBookTextStyle));

            if (docView != null)
                docView.refresh();
        }
    }
}
