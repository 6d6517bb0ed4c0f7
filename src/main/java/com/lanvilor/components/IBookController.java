/*
 * Declares what a book viewer provides: openBook loads a file into a parent layout and reports
 * through OpenCallback, and the other methods turn and set pages, search, read the outline, and
 * adjust highlight colour, text style and fullscreen state.
 */
package com.lanvilor.components;

import android.content.Context;
import android.view.ViewGroup;

import com.lanvilor.reader.OutlineItem;
import com.lanvilor.views.booksettings.BookTextStyle;

import java.util.ArrayList;

public interface IBookController {
    void notifyPaginationView(int currentPage);

    void prevPage();
    void nextPage();
    void setHighlightColor(int textColor);

    void reset();
    ArrayList<OutlineItem> getOutlineItems();

    int getTotalPages();
    int getCurrentPage();
    void setCurrentPage(int page);

    FileTypeOpened getFileTypeOpened();

    void clearSearchBoxes();

    boolean isSearchAvailable();
    void search(String text, int page);
    void stopSearch();

    int getLoadingState();

    /**
     * The result arrives on openCallback instead of as a return value; the password and saveState
     * flag are passed on to the implementation.
     */
    void openBook(Context context, ViewGroup parentLayout, String path,
            String password, boolean saveState, OpenCallback openCallback);

    enum FileTypeOpened {
        NONE, DJVU_COMPATIBLE, PDF_COMPATIBLE
    }

    /**
     * Reports success, error, cancellation and progress of openBook back to the caller.
     */
    interface OpenCallback {
        void onSuccess();
        void onError();
        void onCancel();
        void onProgress();
    }

    void setOnMotionCallback(MotionCallback callback);
    interface MotionCallback {
    }

    void setSearchCallback(SearchCallback callback);
    interface SearchCallback {
    }

    void setTextStyleMode(BookTextStyle textStyle_);


    void onFullscreenModeChangeEvent(int modeFullscreen, boolean modeFullscreenSystem);
    void resetView();
}
