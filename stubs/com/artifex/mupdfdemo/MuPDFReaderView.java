// Stand-in for the MuPDF Android demo's com.artifex.mupdfdemo.MuPDFReaderView: the PDF reader
// view, with the members its subclasses and controllers call. Tap handling as in ReaderView.
package com.artifex.mupdfdemo;

import android.content.Context;
import android.util.AttributeSet;

public class MuPDFReaderView extends ReaderView {

    public enum Mode {
        Viewing, Selecting, Drawing
    }

    private int highlightColor;

    public MuPDFReaderView(Context context) {
        super(context);
    }

    public MuPDFReaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    protected void onDocMotion() {
    }

    protected void onTapMainDocArea() {
    }

    public void setHighlightColor(int color) {
        highlightColor = color;
        invalidateChildren();
    }

    /**
     * Drops the shared search result so no page shows its boxes.
     */
    public void clearSearchBoxes() {
        SearchTaskResult.set(null);
        resetupChildren();
    }
}
