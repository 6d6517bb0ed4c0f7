/*
 * Displays a PDF through one process-wide controller that owns a MuPDFCore, a page adapter, a
 * reader view and a search task. openBook creates or reuses the core for the given file and counts
 * pages on a background thread. initOpenPdf then reads the saved position and posts initPdfView
 * through the handler; initPdfView builds the view, attaches it and the pagination view to the
 * parent, and reports success. mLoadingState holds -1 after a failed or cancelled open, 1 while
 * opening and 2 once the view is ready. The nested view subclass calls back into the controller
 * through getInstance to forward taps, update pagination and save the reading position.
 */
package com.lanvilor.reader.pdf;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import app.preview.BookPreviewFragment;
import app.preview.ControllerListener;

import com.artifex.mupdfdemo.MuPDFCore;
import com.artifex.mupdfdemo.MuPDFPageAdapter;
import com.artifex.mupdfdemo.MuPDFReaderView;
import com.artifex.mupdfdemo.OutlineActivityData;
import com.artifex.mupdfdemo.SearchTask;
import com.artifex.mupdfdemo.SearchTaskResult;
import com.facebook.login.CallbackGroup;
import com.lanvilor.components.IBookController;
import com.lanvilor.reader.BaseBookController;
import com.lanvilor.reader.R;
import com.lanvilor.sdk.wrapper.utils.PackageUtils;
import com.lanvilor.utils.Logger;
import com.lanvilor.utils.ViewUtils;
import com.lanvilor.views.booksettings.BookTextStyle;

@Deprecated
public class MuPdfController extends BaseBookController {
    /**
     * Log tag, also used by the nested view class.
     */
    private static final String TAG = MuPdfController.class.getName();

    /**
     * Shared instance, created lazily in getInstance with a check, a class lock and a second
     * check.
     */
    private static MuPdfController mInstance = null;


    /**
     * Core of the open document; null until createMuPDFCore succeeds and again after resetCore,
     * which isInitOk and getTotalPages both rely on.
     */
    private MuPDFCore core = null;
    private MuPDFPageAdapter pageAdapter = null;
    /**
     * Built in initPdfView and cleared in resetView once its displayed index is stored in
     * mSavePageIdx.
     */
    private MuPDFReaderViewEx pdfView = null;
    /**
     * Created together with each view; search relies on it being set whenever pdfView is.
     */
    private SearchTask mSearchTask = null;

    private MuPdfController(Context context) {
        mContext = context;
    }

    /**
     * The context from the first call is the one kept; contexts passed to later calls are ignored.
     */
    public static MuPdfController getInstance(Context context) {
        if (mInstance == null) {
            synchronized (MuPdfController.class) {
                if (mInstance == null) {
                    mInstance = new MuPdfController(context);
                }
            }

        }
        return mInstance;
    }

    @Override
    public void openBook(final Context context, final ViewGroup mParentView, final String sourceId,
                         final String fileName, final boolean isFitToScreen,
                         final IBookController.OpenCallback mOpenFileCallback) {
        // A null or empty name marks the load as failed and cancels without touching the current
        // core.
        if (TextUtils.isEmpty(fileName)) {
            mLoadingState.set(-1);
            if (mOpenFileCallback != null) {
                mOpenFileCallback.onCancel();
            }
            return;
        }
        // A previous open is still running: for the same file only the callback and parent are
        // swapped, so the pending initPdfView reports to the newest caller; for another file the
        // core is dropped so the stale background job stops at its core check.
        if (mLoadingState.get() == 1) {
            if (TextUtils.equals(this.mFileName, fileName)) {
                this.mOpenFileCallback = mOpenFileCallback;
                this.mParentView = mParentView;
                return;
            } else {
                resetCore();
            }
        }


        mLoadingState.set(1);

        // A new core is needed when none exists or another file was open; reopening the same file
        // with a live core goes straight to initOpenPdf.
        boolean createMuPDFCore = (core == null || !TextUtils.equals(this.mFileName, fileName));
        this.mOpenFileCallback = mOpenFileCallback;
        this.mParentView = mParentView;
        if (createMuPDFCore) {
            if (createMuPDFCore(fileName)) {
                PackageUtils.runInBackground(new Runnable() {
                    @Override
                    public void run() {
                        // Counting pages can take a while, so the core is read once and compared
                        // again afterwards; a reset or another open may have replaced the field
                        // meanwhile.
                        MuPDFCore muPDFCore = core;
                        if (muPDFCore != null) {
                            muPDFCore.requestCountPages();
                            // the core may have been replaced or released meanwhile
                            if (muPDFCore == core) {
                                initOpenPdf(sourceId, isFitToScreen);
                            }
                        }
                    }
                });
            } else {
                // Core construction failed (the error is logged in createMuPDFCore), so the open
                // ends as cancelled.
                mLoadingState.set(-1);
                if (mOpenFileCallback != null) {
                    mOpenFileCallback.onCancel();
                }
            }
        }
        // if not need createMuPDFCore
        else {
            PackageUtils.runInBackground(new Runnable() {
                @Override
                public void run() {
                    initOpenPdf(sourceId, isFitToScreen);
                }
            });
        }
    }

    /**
     * Releases any current core first, then opens fileName. mFileName changes only on success, so
     * on failure core stays null and the old name remains. Any Throwable, including errors, is
     * logged and turned into false.
     */
    private boolean createMuPDFCore(String fileName) {
        boolean result = false;
        try {
            resetCore();

            core = new MuPDFCore(fileName);
            this.mFileName = fileName;
            result = true;
        } catch (Throwable e) {
            Logger.error(TAG, e.getMessage(), e);
        }
        return result;
    }

    @Override
    public int getTotalPages() {
        // Without a core this falls back to the current page plus one; with displayed index 4,
        // getCurrentPage gives 5 and this returns 6.
        return this.core != null ? this.core.countPages() : getCurrentPage() + 1;
    }

    @Override
    public int getCurrentPage() {
        // One-based: view index 0 gives page 1, and 0 means no view exists.
        return this.pdfView != null ? this.pdfView.getDisplayedViewIndex() + 1 : 0;
    }

    @Override
    public void setCurrentPage(int pageIndex) {
        // Takes a zero-based index and passes it straight to the view, unlike the one-based
        // getCurrentPage.
        if (pdfView != null) {
            if (pageIndex != this.pdfView.getDisplayedViewIndex()) {
                this.pdfView.setDisplayedViewIndex(pageIndex);
            }
        }
    }

    @Override
    public boolean isInitOk() {
        return this.core != null;
    }

    private void initPdfView(String sourceId, int savePageIdx, boolean fitToScreen) {
        // Runs later through the handler; if a reset cleared the core or parent meanwhile, it
        // returns without changing mLoadingState or calling the callback.
        if (core == null || mParentView == null) {
            return;
        }
        mSourceId = sourceId;
        pageAdapter = new MuPDFPageAdapter(mContext, null, core, this);
        pdfView = new MuPDFReaderViewEx(mContext);
        updatePageBg(pdfView);
        pdfView.setFitToScreen(fitToScreen);
        pdfView.setAdapter(pageAdapter);
        this.mSavePageIdx = savePageIdx;
        pdfView.setDisplayedViewIndex(this.mSavePageIdx);
        // -1 for width and height is MATCH_PARENT.
        mParentView.addView(pdfView, -1, -1);
        if (getPaginationView() != null) {
            // A view can have only one parent, so the pagination view is detached from any earlier
            // one before being added at the bottom.
            if (this.paginationView.getParent() != null) {
                ((ViewGroup) this.paginationView.getParent()).removeView(this.paginationView);
            }
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            mParentView.addView(paginationView, params);
        }
        // On a hit the result is stored in the shared SearchTaskResult, the view jumps to its page
        // and rebuilds its children so the highlights appear. The search callback is cast to
        // ControllerListener to reach the owner whose search box is updated.
        mSearchTask = new SearchTask(mContext, core) {
            @Override
            public void onTextFound(SearchTaskResult result) {
                SearchTaskResult.set(result);
                // Ask the ReaderView to move to the resulting page
                pdfView.setDisplayedViewIndex(result.pageNumber);
                // Make the ReaderView act on the change to SearchTaskResult
                pdfView.resetupChildren();

                if (mSearchCallback != null) {
                    BookPreviewFragment.setSearchBoxExpanded(((ControllerListener) mSearchCallback).owner,
                            MuPdfController.this, null, true);
                }
            }

            @Override
            public void onTextNotFound(String query) {
                // No stored result means nothing matched at all; a stored result means earlier
                // hits exist and the search ran out of further ones.
                ViewUtils.showToast((SearchTaskResult.get() == null) ? R.string.text_not_found
                        : R.string.no_further_occurrences_found);
                if (mSearchCallback != null) {
                    BookPreviewFragment.setSearchBoxExpanded(((ControllerListener) mSearchCallback).owner,
                            MuPdfController.this, query, false);
                }
            }
        };
        // Ready state is set only after the view is attached, just before onSuccess.
        mLoadingState.set(2);
        if (mOpenFileCallback != null) {
            mOpenFileCallback.onSuccess();
        }

    }

    @Override
    public void reset() {
        // Order matters: search stops first, resetView stores the displayed page and releases the
        // adapter, and only then is the core handed off for destruction.
        super.reset();
        if (mSearchTask != null) {
            mSearchTask.stop();
        }
        OutlineActivityData.set(null);
        resetView();
        resetCore();
    }

    private void resetCore() {
        if (core != null) {
            // The field is cleared at once so callers see no core, while onDestroy runs on a
            // background thread through the captured reference.
            final MuPDFCore destroyedCore = core;
            PackageUtils.runInBackground(new Runnable() {
                @Override
                public void run() {
                    destroyedCore.onDestroy();
                }
            });
            core = null;
        }
    }

    @Override
    public void resetView() {
        super.resetView();
        if (pdfView != null) {
            mSavePageIdx = pdfView.getDisplayedViewIndex();
            pdfView = null;
        }
        if (pageAdapter != null) {
            pageAdapter.releaseResources();
            pageAdapter = null;
        }
    }

    private void initOpenPdf(final String sourceId, final boolean isFitToScreen) {
        // The saved position is read on the calling background thread; only the view work is
        // posted through the handler.
        final int savePosition = getSavedPosition(sourceId);
        handler.post(new Runnable() {
            @Override
            public void run() {
                initPdfView(sourceId, savePosition, isFitToScreen);
            }
        });
    }

    @Override
    public void setFitToScreen(boolean fitToScreen) {
        // Relayout happens only when the mode actually changes.
        if (pdfView != null && pdfView.isFitToScreen() != fitToScreen) {
            pdfView.setFitToScreen(fitToScreen);
            pdfView.requestLayout();
        }
    }

    @Override
    public void nextPage() {
        if (pdfView != null) {
            pdfView.moveToNext();
            // In fit-to-screen mode without horizontal scrolling, a vertical scroll of minus half
            // the screen height starts after the move; on a 1920 px tall screen dy is -960.
            // prevPage scrolls by plus half.
            if (pdfView.isFitToScreen() && !pdfView.isHorizontalScrolling()) {
                pdfView.getScroller().startScroll(0, 0, 0, (int) (-0.5 * ViewUtils.getScreenSize().y));
            }
        }
    }

    @Override
    public void prevPage() {
        if (pdfView != null) {
            pdfView.moveToPrevious();
            if (pdfView.isFitToScreen() && !pdfView.isHorizontalScrolling()) {
                pdfView.getScroller().startScroll(0, 0, 0, (int) (0.5 * ViewUtils.getScreenSize().y));
            }
        }
    }

    @Override
    public void setTextStyleMode(BookTextStyle bookTextStyle) {
        // Compares by reference; a new style object reapplies the page background and redraws the
        // existing children.
        if (this.mBookTextStyle != bookTextStyle) {
            this.mBookTextStyle = bookTextStyle;
            if (this.pdfView != null) {
                updatePageBg(this.pdfView);
                this.pdfView.invalidateChildren();
            }
        }
    }

    @Override
    public boolean isSearchAvailable() {
        return true;
    }

    @Override
    public void search(String query, int direction) {
        if (pdfView != null) {

            // The task gets the displayed page and the page of the last hit (-1 if none), so
            // repeated searches continue from the previous result.
            int currentPage = pdfView.getDisplayedViewIndex();
            SearchTaskResult r = SearchTaskResult.get();
            int searchPage = r != null ? r.pageNumber : -1;
            mSearchTask.execute(query, direction, currentPage, searchPage);
        }
    }

    @Override
    public void stopSearch() {
        if (pdfView != null) {
            // Clearing the shared result and rebuilding the children removes the highlights.
            SearchTaskResult.set(null);
            pdfView.resetupChildren();
        }
    }

    @Override
    public void setHighlightColor(int color) {
        if (pdfView != null) {
            pdfView.setHighlightColor(color);
        }
    }

    @Override
    public IBookController.FileTypeOpened getFileTypeOpened() {
        return IBookController.FileTypeOpened.PDF_COMPATIBLE;
    }

    @Override
    public void setSearchCallback(IBookController.SearchCallback searchCallback) {
        this.mSearchCallback = searchCallback;
    }


    @Override
    public void clearSearchBoxes() {
        if (pdfView != null) {
            pdfView.clearSearchBoxes();
        }
    }

    /**
     * Reader view that routes taps, page changes and settle errors back to the shared controller;
     * onDocMotion is overridden as empty, which removes the base class behaviour.
     */
    static class MuPDFReaderViewEx extends MuPDFReaderView {

        public MuPDFReaderViewEx(Context context) {
            super(context);
        }

        public MuPDFReaderViewEx(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        @Override
        protected void onDocMotion() {
        }

        @Override
        protected void onTapMainDocArea() {
            // Taps go to the motion callback, which is cast to CallbackGroup.
            if(getController().mOnMotionCallback != null){
                ((CallbackGroup) getController().mOnMotionCallback).onBookAreaTapped();
            }
        }

        @Override
        protected void onMoveToChild(int i) {
            // After the base handling, updates the pagination view and saves page i with the total
            // page count, but only when a source id is set.
            super.onMoveToChild(i);

            if (getController().paginationView != null ) {
                getController().paginationView.notifyAll(i);
            }
            if (!TextUtils.isEmpty(getController().mSourceId)) {
                getController().savePosition(getController().mSourceId, i, getController().getTotalPages());
            }
        }

        @Override
        protected void onSettle(View v) {
            // Exceptions from the base settle are logged and swallowed so they do not escape from
            // view handling.
            try {
                super.onSettle(v);
            } catch (Exception e) {
                Logger.error(TAG, e.getMessage(), e);
            }
        }

        private MuPdfController getController() {
            // Resolves through the singleton; if no instance existed, one is created with the
            // application context.
            return MuPdfController.getInstance(PackageUtils.getAppContext());
        }
    }
}
