/*
 * Gives book viewers a default IBookController in which most operations only log "STUB!" and
 * return zero, false or null, while the shared lifecycle state is real. Fields record the open
 * book, callbacks, text style and a loading state. reset clears them and calls resetView, which
 * drops callbacks, pending main-thread work and the pagination view. getPaginationView creates
 * that view lazily and, when isInitOk allows, hooks it to a listener that turns 1-based selections
 * into 0-based setCurrentPage calls. The static helpers store and read BOOK reading positions
 * through PositionStorage, keyed by source id.
 */
package com.lanvilor.reader;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.artifex.mupdfdemo.OutlineActivityData;
import com.lanvilor.client.CloudFile;
import com.lanvilor.client.CloudPosition;
import com.lanvilor.components.IBookController;
import com.lanvilor.platform.FileProcessor;
import com.lanvilor.platform.PositionStorage;
import com.lanvilor.reader.pdf.PaginationView;
import com.lanvilor.sdk.wrapper.utils.PackageUtils;
import com.lanvilor.utils.Log;
import com.lanvilor.views.booksettings.BookDisplayUtils;
import com.lanvilor.views.booksettings.BookTextStyle;
import com.lanvilor.views.booksettings.TextStyleRenderer;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class BaseBookController implements IBookController, TextStyleRenderer {

    private static final String TAG = BaseBookController.class.getName();

    /**
     * Read through getLoadingState. It is 0 at start and after reset, and being atomic, reads on
     * any thread see the latest value.
     */
    protected final AtomicInteger mLoadingState = new AtomicInteger(0);

    protected int mSavePageIdx = 0;

    protected String mFileName = null;

    protected String mSourceId;

    protected OpenCallback mOpenFileCallback = null;
    protected SearchCallback mSearchCallback;
    protected Context mContext;
    protected ViewGroup mParentView = null;
    /**
     * Bound to the main looper. resetView discards everything queued on it, so posted work must
     * tolerate being dropped.
     */
    protected final Handler handler = new Handler(Looper.getMainLooper());
    protected PaginationView paginationView;
    protected BookTextStyle mBookTextStyle = BookTextStyle.NORMAL;
    /**
     * Set by reset; nothing in this class clears or reads it.
     */
    protected AtomicBoolean isReset = new AtomicBoolean(false);

    protected MotionCallback mOnMotionCallback;

    /**
     * Runs as a background task and saves nothing when no file matches sourceId. A match is stored
     * as a one-element batch with type BOOK.
     */
    public static void savePosition(final String sourceId, final long position, final long total) {
        PackageUtils.runInBackground(() -> {
            CloudPosition.PositionType type = CloudPosition.PositionType.BOOK;
            CloudFile file = FileProcessor.findBySourceId(sourceId);
            if (file != null) {
                CloudPosition pos = CloudPosition.create(file, type,
                        position, total);
                PositionStorage.savePositions(new CloudPosition[]{pos});
            }
        });
    }

    /**
     * Returns 0 for a null or empty id, when nothing is stored, or when the stored position is not
     * a BOOK one, since type is fixed to BOOK here.
     */
    public static int getSavedPosition(String sourceId) {
        int position = 0;
        if (!TextUtils.isEmpty(sourceId)) {
            CloudPosition.PositionType type = CloudPosition.PositionType.BOOK;
            CloudPosition pos = PositionStorage.findBySourceId(sourceId);
            if (pos != null &&
                    (type == CloudPosition.PositionType.NONE || pos.getType() == type)) {
                position = (int)  pos.getPosition();
            }
        }
        return position;
    }

    /**
     * Created once per controller and attached whenever getPaginationView sets up a newly inflated
     * view.
     */
    private PaginationView.PaginationListener paginationListener = page -> onPaginationPageSelected(page);

    //IBookController interface implementation
    @Override
    public void openBook(Context context, ViewGroup parent, String sourceId, String path, boolean passwordRequired, OpenCallback openCallback) {
        Log.e(TAG, "STUB!");
    }

    @Override
    public int getCurrentPage() {
        Log.e(TAG, "STUB!");
        return 0;
    }

    @Override
    public int getTotalPages() {
        Log.e(TAG, "STUB!");
        return 0;
    }

    @Override
    public void stopSearch() {
        Log.e(TAG, "STUB!");
    }

    @Override
    public void clearSearchBoxes() {
        Log.e(TAG, "STUB!");
    }

    @Override
    public void updateTextStyle(ImageView pageView, Bitmap bm) {
        // Only the color filter for the current text style is applied; the bitmap argument is not
        // used.
        pageView.setColorFilter(BookDisplayUtils.getColorFilter(mBookTextStyle));
    }

    @Override
    public void setHighlightColor(int color) {
        Log.e(TAG, "STUB!");
    }

    @Override
    public int getLoadingState() {
        return mLoadingState.get();
    }

    @Override
    public void nextPage() {
        Log.e(TAG, "STUB!");
    }

    @Override
    public void prevPage() {
        Log.e(TAG, "STUB!");
    }

    @Override
    public void resetView() {
        mOpenFileCallback = null;
        mOnMotionCallback = null;
        // A null token removes every pending callback and message, not only the ones this class
        // posted.
        handler.removeCallbacksAndMessages(null);

        if (paginationView != null) {
            // Detaching the listener stops a view that outlives this controller from calling back
            // into it. The next getPaginationView call then inflates a new view.
            paginationView.setListener(null);
            paginationView = null;
        }
    }

    public void setFitToScreen(boolean value) {
        Log.e(TAG, "STUB!");
    }

    @Override
    public void reset() {
        isReset.set(true);
        mParentView = null;
        mLoadingState.set(0);
        mSourceId = null;
        mFileName = null;
        resetView();
        mSavePageIdx = 0;
        // Clears the outline data held in OutlineActivityData as well as this controller's own
        // fields.
        OutlineActivityData.set(null);
    }

    public boolean isInitOk() {
        Log.e(TAG, "STUB!");
        return false;
    }

    @Override
    public boolean isSearchAvailable() {
        Log.e(TAG, "STUB!");
        return false;
    }

    @Override
    public void setSearchCallback(SearchCallback callback) {
        Log.e(TAG, "STUB!");
    }

    @Override
    public void search(String text, int direction) {
        Log.e(TAG, "STUB!");
    }

    @Override
    public ArrayList<OutlineItem> getOutlineItems() {
        // Null here; OutlineAdapter replaces a null list with an empty one.
        return null;
    }

    @Override
    public void setCurrentPage(int position) {
        Log.e(TAG, "STUB!");
    }

    @Override
    public FileTypeOpened getFileTypeOpened() {
        return FileTypeOpened.NONE;
    }

    public PaginationView getPaginationView() {
        // Inflated without a parent. In this class isInitOk returns false, so the view is created
        // but never set up or given a listener, and being cached it stays that way until resetView
        // drops it.
        if (paginationView == null) {
            LayoutInflater inflater = LayoutInflater.from(mContext);
            paginationView = (PaginationView) inflater.inflate(R.layout.view_pagination, null, false);
            if (paginationView != null && isInitOk()) {
                paginationView.setup(getCurrentPage(), getTotalPages());
                paginationView.setListener(paginationListener);
            }
        }
        return paginationView;
    }

    @Override
    public void onFullscreenModeChangeEvent(int state, boolean isAnimationRequested) {
        if (paginationView != null) {
            // State 1 hides the pagination and 2 shows it. Any other state, or no view yet,
            // changes nothing.
            switch (state) {
                case 1:
                    paginationView.hidePagination(isAnimationRequested);
                    break;
                case 2:
                    paginationView.showPagination(isAnimationRequested);
                    break;
            }
        }
    }

    public void updatePageBg(ViewGroup pageView) {
        if (pageView != null) {
            pageView.setBackgroundColor(BookDisplayUtils.getBackgroundColor(mBookTextStyle));
        }
    }

    @Override
    public void notifyPaginationView(int currentPage) {
        if (paginationView != null) {
            // Forwards the page to the view's own notifyAll(int), not to Object.notifyAll.
            paginationView.notifyAll(currentPage);
        }
    }

    @Override
    public void setTextStyleMode(BookTextStyle mode) {
        Log.e(TAG, "STUB!");
    }

    @Override
    public void setOnMotionCallback(MotionCallback callback) {
        mOnMotionCallback = callback;
    }

    public MotionCallback getOnMotionCallback() {
        return mOnMotionCallback;
    }

    public String getSourceId() {
        return mSourceId;
    }


    private void onPaginationPageSelected(int selectedIndex) {
        // The pagination view counts from 1 and the controller from 0, so selecting page 5 calls
        // setCurrentPage(4).
        setCurrentPage(selectedIndex-1);
    }
}
