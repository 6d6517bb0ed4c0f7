/*
 * Fronts whichever book viewer fits the file being opened. openBook picks a DjVu or PDF
 * IBookController by file extension, gets it through reflection and keeps it in mBookController,
 * which every other method forwards to. While no controller is held, each forwarding method does
 * nothing or returns 0, null or false, so callers can use it before any book is opened. A text
 * style set before a controller exists waits in savedBookTextStyle until the next openBook. Page
 * turns are posted to the UI thread, and the Otto @Subscribe handler forwards fullscreen events
 * once this object is registered on a bus.
 */
package com.lanvilor.controllers;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import com.lanvilor.components.IBookController;
import com.lanvilor.reader.OutlineItem;
import com.lanvilor.reader.djvu.DjvuController;
import com.lanvilor.reader.pdf.NewPdfController;
import com.lanvilor.sdk.wrapper.utils.PackageUtils;
import com.lanvilor.utils.ArrayUtils;
import com.lanvilor.utils.LocalFileUtils;
import com.lanvilor.utils.Log;
import com.lanvilor.utils.ViewUtils;
import com.lanvilor.views.booksettings.BookTextStyle;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;

import events.FullscreenModeChangeEvent;

public class OpenBookController {
    private static final String TAG = OpenBookController.class.getName();

    private IBookController mBookController;
    /**
     * Copies the controller's own type after openBook; reset sets it back to NONE but keeps the
     * controller itself.
     */
    private IBookController.FileTypeOpened mFileTypeOpened = IBookController.FileTypeOpened.NONE;
    private String mSourceId;
    /**
     * Style waiting for a controller: setTextStyleMode sets it only when none is held, and
     * openBook applies it and clears it.
     */
    private BookTextStyle savedBookTextStyle;

    /**
     * Returns null when app properties turn the viewer off, and otherwise the DjVu singleton built
     * with the application context. If the reflective getInstance(Context) lookup or call fails,
     * it logs the cause and throws IllegalStateException.
     */
    private IBookController askForDjvuController() {
        if (!PackageUtils.is4sharedReader()) {
            // Outside the reader app either flag turns the book viewer off
            if (PackageUtils.getAppProperties().bookReaderDisabled().getOr(false) || PackageUtils.getAppProperties().bookReaderBlocked().getOr(false))
                return null;
        }
        try {
            Context context = PackageUtils.getAppContext().getApplicationContext();
            return (IBookController) DjvuController.class.getMethod("getInstance", Context.class).invoke(DjvuController.class, context);
        } catch (Exception e) {
            Log.warn(TAG, "DjvuController cannot be find: " + e.getMessage());
        }
        throw new IllegalStateException("Can not create DjvuController");
    }

    /**
     * Same gating as askForDjvuController, but NewPdfController.getInstance takes no arguments; a
     * failed reflective call also ends in IllegalStateException.
     */
    private IBookController askForPdfController() {
        if (!PackageUtils.is4sharedReader()) {
            // Outside the reader app either flag turns the book viewer off
            if (PackageUtils.getAppProperties().bookReaderDisabled().getOr(false) || PackageUtils.getAppProperties().bookReaderBlocked().getOr(false))
                return null;
        }
        try {
            return (IBookController) NewPdfController.class.getMethod("getInstance").invoke(NewPdfController.class);
        } catch (Exception e) {
            Log.warn(TAG, "PdfController cannot be find: " + e.getMessage());
        }
        throw new IllegalStateException("Can not create PdfController");
    }

    /**
     * openBook rejects a new open while this holds, so a load already running is not replaced.
     */
    private boolean isBookOpening() {
        return mBookController != null && mBookController.getLoadingState() == 1;
    }

    /**
     * Turns to the next page, on the calling thread (the body of nextPage's posted task).
     */
    public static void runTask(OpenBookController controller) {
        controller.doNextPage();
    }

    /**
     * Has no null check of its own, so callers must already hold a controller; nextPage checks
     * before posting.
     */
    void doNextPage() {
        mBookController.nextPage();
    }

    private void doPrevPage() {
        mBookController.prevPage();
    }

    public int getCurrentPage() {
        return mBookController != null ? mBookController.getCurrentPage() : 0;
    }

    public IBookController.FileTypeOpened getFileTypeOpened() {
        return mFileTypeOpened;
    }

    public ArrayList<OutlineItem> getOutlines() {
        return mBookController != null ? mBookController.getOutlineItems() : null;
    }

    public String getSourceId() {
        return mSourceId;
    }

    public int getTotalPage() {
        return mBookController != null ? mBookController.getTotalPages() : 0;
    }

    public boolean hasOutlines() {
        return mBookController != null && mBookController.getOutlineItems() != null;
    }

    public boolean isSearchAvailable() {
        return mBookController != null && mBookController.isSearchAvailable();
    }

    /**
     * Checks for a controller now but turns the page later on the UI thread, so the turn happens
     * after this call returns.
     */
    public void nextPage() {
        if (mBookController != null) {
            PackageUtils.runInUIThread(() -> {
                doNextPage();
            });
        }
    }

    /**
     * Forwards the event's mode with true as the second argument, where fullscreenModeChangeEvent
     * passes false.
     */
    @Subscribe
    public void onFullscreenModeChangeEvent(FullscreenModeChangeEvent e) {
        if (mBookController != null)
            mBookController.onFullscreenModeChangeEvent(e.mode, true);
    }

    public void openBook(Activity act, ViewGroup bookLayout, String sourceId, String path, IBookController.OpenCallback openCallback, IBookController.MotionCallback motionCallback) {
        // A rejected open reports onError and changes no state, keeping the current source id and
        // controller.
        if (isBookOpening()) {
            if (openCallback != null)
                openCallback.onError();
            return;
        }
        // Stored before the controller is chosen, so it changes even when the viewer is off and
        // nothing opens.
        this.mSourceId = sourceId;
        String extension = LocalFileUtils.getFileExtension(path);
        // The match ignores case, e.g. an extension of DJVU lowers to djvu and picks the DjVu
        // controller; every other extension, pdf included, goes to the PDF controller. A null
        // result replaces any controller held before.
        mBookController = ArrayUtils.arrayContains(new String[] { "djvu", "djv" }, extension.toLowerCase()) ? askForDjvuController() : askForPdfController();
        // When the viewer is off the method ends here, and openCallback is never called.
        if (mBookController != null) {
            mFileTypeOpened = mBookController.getFileTypeOpened();
            // The pending style is applied before openBook, so the book opens with it.
            if (this.savedBookTextStyle != null) {
                mBookController.setTextStyleMode(savedBookTextStyle);
                this.savedBookTextStyle = null;
            }
            mBookController.setOnMotionCallback(motionCallback);
            boolean isTable = ViewUtils.isTablet();
            // The tablet flag is read again on each open, not cached.
            mBookController.openBook(act, bookLayout, sourceId, path, isTable, openCallback);
        }
    }

    public void prevPage() {
        if (mBookController != null) {
            PackageUtils.runInUIThread(() -> {
                doPrevPage();
            });
        }
    }

    /**
     * Stops any running search before resetting and marks no file type as open; mBookController
     * stays set, so later calls still reach it.
     */
    public void reset() {
        if (mBookController != null) {
            mBookController.stopSearch();
            mBookController.reset();
            mFileTypeOpened = IBookController.FileTypeOpened.NONE;
        }
    }

    /**
     * Like reset, but calls resetView and leaves mFileTypeOpened unchanged.
     */
    public void resetView() {
        if (mBookController != null) {
            mBookController.stopSearch();
            mBookController.resetView();
        }
    }

    public void search(String str, int startPage) {
        if (mBookController != null)
            mBookController.search(str, startPage);
    }

    /**
     * Moves the controller first, then updates its pagination view to the same position.
     */
    public void setCurrentPage(int position) {
        if (mBookController != null) {
            mBookController.setCurrentPage(position);
            mBookController.notifyPaginationView(position);
        }
    }

    public void setHighlightColor(int wordColor) {
        if (mBookController != null)
            mBookController.setHighlightColor(wordColor);
    }

    public void setSearchCallback(IBookController.SearchCallback searchCallback) {
        if (mBookController != null)
            mBookController.setSearchCallback(searchCallback);
    }

    public void clearSearchBoxes() {
        if (mBookController != null)
            mBookController.clearSearchBoxes();
    }

    /**
     * Reads the mode from the activity: 1 when ViewUtils reports fullscreen and 2 otherwise, so a
     * windowed activity sends 2.
     */
    public void fullscreenModeChangeEvent(Activity act) {
        if (mBookController != null) {
            int state = ViewUtils.isFullscreenMode(act) ? 1 : 2;
            mBookController.onFullscreenModeChangeEvent(state, false);
        }
    }

    /**
     * With no controller, the style is kept for the next openBook; a later call made before then
     * overwrites it.
     */
    public void setTextStyleMode(BookTextStyle bookTextStyle) {
        if (mBookController != null)
            mBookController.setTextStyleMode(bookTextStyle);
        else
            this.savedBookTextStyle = bookTextStyle;
    }

    public void stopSearch() {
        if (mBookController != null)
            mBookController.stopSearch();
    }
}
