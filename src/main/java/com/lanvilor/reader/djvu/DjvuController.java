/*
 * Application-wide controller that opens a DjVu file into a DjvuCore and shows it in a
 * DjvuReaderView backed by a DjvuPageAdapter inside a caller-supplied parent. mLoadingState
 * records progress: -1 on an empty path or a failed core, 1 while opening, and 2 once the view is
 * attached. openBook builds a new core on the calling thread when none exists or the path changed,
 * then posts a CallbackTask; with a matching core it posts a DjvuLoadTask instead. The static
 * startOpenDjvu and openDjvuIfCoreReady lead to initOpenDjvu, which reads the saved position and
 * posts initDjvuView on the handler. Navigation and settings act on the view only when one exists,
 * and reset paths release the view, the adapter and the core.
 */
package com.lanvilor.reader.djvu;

import app.actions.CallbackTask;

import app.async.Threads;

import app.dispatch.CleanupTask;

import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.artifex.mupdfdemo.OutlineActivityData;
import com.lanvilor.components.IBookController;
import com.lanvilor.reader.BaseBookController;
import com.lanvilor.utils.Log;
import com.lanvilor.utils.ViewUtils;
import com.lanvilor.views.booksettings.BookTextStyle;

import universe.constellation.orion.viewer.djvu.DjvuCore;

public class DjvuController extends BaseBookController {
    private static final String TAG = DjvuController.class.getName();
    /**
     * Created lazily by getInstance; the public constructor can still make separate instances.
     */
    private static DjvuController mInstance = null;

    private DjvuReaderView djvuView = null;
    private DjvuCore core = null;
    private DjvuPageAdapter pageAdapter = null;

    /**
     * Wraps the application context rather than the caller's, so the long-lived instance keeps no
     * reference to the passed component.
     */
    public static DjvuController getInstance(Context context) {
        if (mInstance == null) {
            synchronized (DjvuController.class) {
                if (mInstance == null) {
                    mInstance = new DjvuController(context.getApplicationContext());
                }
            }
        }
        return mInstance;
    }

    public DjvuController(Context context) {
        mContext = context;
    }

    @Override
    public int getCurrentPage() {
        // One-based: displayed index 4 reports page 5. Reports 0 when no view exists.
        return djvuView != null ? djvuView.getDisplayedViewIndex() + 1 : 0;
    }

    @Override
    public IBookController.FileTypeOpened getFileTypeOpened() {
        return IBookController.FileTypeOpened.DJVU_COMPATIBLE;
    }

    @Override
    public int getTotalPages() {
        // Without a core this falls back to one more than the current page, which is 1 when there
        // is no view either.
        return (core != null) ? core.countPages() : (getCurrentPage() + 1);
    }

    @Override
    public boolean isInitOk() {
        return core != null;
    }

    @Override
    public void nextPage() {
        if (djvuView != null) {
            djvuView.moveToNext();
            if (!djvuView.isHorizontalScrolling()) {
                // In vertical scrolling, moving to the next page also starts a scroll of minus
                // half the screen height. For a 1920-pixel-high screen, dy is -960.
                djvuView.getScroller().startScroll(0, 0, 0, (int) (-0.5 * ViewUtils.getScreenSize().y));
            }
        }
    }

    @Override
    public void openBook(Context context, final ViewGroup parentView, final String sourceId, final String filePath, final boolean fitToScreen, IBookController.OpenCallback callback) {
        if (TextUtils.isEmpty(filePath)) {
            mLoadingState.set(-1);
            if (callback != null) {
                callback.onCancel();
            }
            return;
        }

        // A second call while state is 1 for the same file only swaps in the newest callback and
        // parent, so the pending open reports to the latest caller. A different file drops the
        // core being opened and starts over.
        if (mLoadingState.get() == 1) {
            if (TextUtils.equals(this.mFileName, filePath)) {
                this.mOpenFileCallback = callback;
                this.mParentView = parentView;
                return;
            } else {
                resetCore();
            }
        }

        mLoadingState.set(1);

        // An existing core is reused only when it was built for this exact path.
        boolean isNeedNewCore = (core == null || !TextUtils.equals(this.mFileName, filePath));
        this.mOpenFileCallback = callback;
        this.mParentView = parentView;

        if (isNeedNewCore) {
            // On failure, the state goes back to -1 and the caller is cancelled, with nothing
            // posted.
            if (this.createDjvuCore(filePath)) {
                Threads.postToMain(new CallbackTask(this, sourceId, fitToScreen, 1));
            } else {
                mLoadingState.set(-1);
                if (callback != null) {
                    callback.onCancel();
                }
            }
        } else {
            Threads.postToMain(new DjvuLoadTask(this, sourceId, fitToScreen));
        }
    }

    @Override
    public void prevPage() {
        if (djvuView != null) {
            djvuView.moveToPrevious();
            if (!djvuView.isHorizontalScrolling()) {
                // Mirrors nextPage, scrolling plus half the screen height.
                djvuView.getScroller().startScroll(0, 0, 0, (int) (0.5 * ViewUtils.getScreenSize().y));
            }
        }
    }

    @Override
    public void reset() {
        super.reset();
        OutlineActivityData.set(null);
        this.pageAdapter = null;
        this.resetCore();
    }

    @Override
    public void resetView() {
        super.resetView();
        if (djvuView != null) {
            // Keeps the zero-based displayed index before releasing the view, so it survives the
            // view's teardown.
            mSavePageIdx = djvuView.getDisplayedViewIndex();
            djvuView.release();
            djvuView = null;
        }

        if (pageAdapter != null) {
            pageAdapter.releaseResources();
            pageAdapter = null;
        }
    }

    @Override
    public void setCurrentPage(int pageNumber) {
        // Takes a zero-based index, unlike getCurrentPage, which returns a one-based number.
        if (djvuView != null && pageNumber != djvuView.getDisplayedViewIndex())
            djvuView.setDisplayedViewIndex(pageNumber);
    }

    @Override
    public void setFitToScreen(boolean fitToScreen) {
        // Requests a new layout only when the value actually changes.
        if (djvuView != null && djvuView.isFitToScreen() != fitToScreen) {
            djvuView.setFitToScreen(fitToScreen);
            djvuView.requestLayout();
        }
    }

    @Override
    public void setTextStyleMode(BookTextStyle mode) {
        // The style is stored even with no view; initDjvuView applies it later through
        // updatePageBg.
        if (mBookTextStyle != mode) {
            this.mBookTextStyle = mode;
            if (djvuView != null) {
                updatePageBg(djvuView);
                djvuView.invalidateChildren();
            }
        }
    }

    public static void startOpenDjvu(DjvuController djvuController, String sourceId, boolean fitToScreen) {
        djvuController.startOpen(sourceId, fitToScreen);
    }

    public static void openDjvuIfCoreReady(DjvuController djvuController, String sourceId, boolean fitToScreen) {
        djvuController.openIfCoreReady(sourceId, fitToScreen);
    }

    /**
     * Any old core is released first. Any Throwable is logged and turned into false, and mFileName
     * changes only on success.
     */
    private boolean createDjvuCore(String filePath) {
        try {
            resetCore();
            core = new DjvuCore(filePath);
            this.mFileName = filePath;
            return true;
        } catch (Throwable ex) {
            Log.info(TAG, ex);
            return false;
        }
    }

    private void initDjvuView(String sourceId, int savePageIdx, boolean fitToScreen) {
        // Without a core or a parent, this returns without attaching anything or changing the
        // state.
        if (core == null || mParentView == null) {
            return;
        }

        mSourceId = sourceId;
        // Passes this controller to the adapter as the text-style renderer that each page view
        // calls after a bitmap update.
        pageAdapter = new DjvuPageAdapter(mContext, core, this);

        djvuView = new DjvuReaderView(mContext);
        djvuView.setDjvuController(this);

        updatePageBg(djvuView);

        djvuView.setFitToScreen(fitToScreen);
        djvuView.setAdapter(pageAdapter);
        mSavePageIdx = savePageIdx;
        djvuView.setDisplayedViewIndex(savePageIdx);
        // -1 for both width and height is MATCH_PARENT.
        mParentView.addView(djvuView, -1, -1);

        if (getPaginationView() != null) {
            // Android refuses to add a view that still has a parent, so the pagination bar is
            // detached first, then pinned to the bottom of the new parent.
            if (paginationView.getParent() != null) {
                ((ViewGroup) paginationView.getParent()).removeView(paginationView);
            }
            RelativeLayout.LayoutParams paginationParam = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            paginationParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            mParentView.addView(paginationView, paginationParam);
        }

        // The state reaches 2 before the success callback runs, so the callback sees a ready
        // controller.
        mLoadingState.set(2);

        if (mOpenFileCallback != null) {
            mOpenFileCallback.onSuccess();
        }
    }

    private void initOpenDjvu(String sourceId, boolean fitToScreen) {
        // The saved position is read on the calling thread; only building the view is posted to
        // the handler.
        int savePageIdx = getSavedPosition(sourceId);
        handler.post(() -> initDjvuViewWith(sourceId, savePageIdx, fitToScreen));
    }

    private void initDjvuViewWith(String sourceId, int savePageIdx, boolean fitToScreen) {
        initDjvuView(sourceId, savePageIdx, fitToScreen);
    }

    private void startOpen(String sourceId, boolean fitToScreen) {
        initOpenDjvu(sourceId, fitToScreen);
    }

    private void openIfCoreReady(String sourceId, boolean fitToScreen) {
        if (core != null) {
            initOpenDjvu(sourceId, fitToScreen);
        }
    }

    /**
     * The field is cleared at once, while the core itself is handed to a posted cleanup task.
     * Later calls therefore see no core even before that cleanup runs.
     */
    private void resetCore() {
        DjvuCore core = this.core;
        if (core != null) {
            Threads.postToMain(new CleanupTask(core, 2));
            this.core = null;
        }
    }
}
