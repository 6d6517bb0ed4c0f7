/*
 * Shows DjVu pages through the base reader view and reports to the controller it is given: moving
 * to a page updates the pagination view and stores the reading position, a tap on the document
 * area goes to the controller's motion callback, and exceptions from settle and unsettle are
 * logged instead of thrown. setDjvuController must be called before these callbacks run, because
 * each one dereferences the controller.
 */
package com.lanvilor.reader.djvu;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.artifex.mupdfdemo.MuPDFView;
import com.facebook.login.CallbackGroup;
import com.lanvilor.reader.BaseBookController;
import com.lanvilor.utils.Log;

public class DjvuReaderView extends BaseDjvuReaderView {

    private final String TAG = DjvuReaderView.class.getName();
    public DjvuReaderView(Context context)
    {
        super(context);
    }

    public DjvuReaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Runs the base move first, then passes index i to the pagination view if there is one, and
     * saves the position with the total page count only when the controller has a non-empty source
     * id.
     */
    @Override
    protected void onMoveToChild(int i) {
        super.onMoveToChild(i);

        if(djvuController.getPaginationView() != null) {
            djvuController.getPaginationView().notifyAll(i);
        }

        if (!TextUtils.isEmpty(djvuController.getSourceId())) {
            BaseBookController.savePosition(djvuController.getSourceId(), i, djvuController.getTotalPages());
        }
    }

    @Override
    protected void onTapMainDocArea() {
        // The tap reaches the callback only when one is set. The callback must be a CallbackGroup, otherwise
        // the cast throws ClassCastException.
        if (djvuController.getOnMotionCallback() != null) {
            ((CallbackGroup)djvuController.getOnMotionCallback()).onBookAreaTapped();
        }
    }

    @Override
    protected void onDocMotion() {
    }

    protected void onHit(MuPDFView.Hit item) {
    }

    @Override
    protected void onSettle(View v) {
        try {
            super.onSettle(v);
        } catch (Exception e){
            Log.error(TAG, e.getMessage(), e);
        }
    }

    @Override
    protected void onUnsettle(View v) {
        try {
            super.onUnsettle(v);
        } catch (Exception e){
            Log.error(TAG, e.getMessage(), e);
        }
    }

    /**
     * Frees the bitmaps of every child, each cast to MuPDFView.
     */
    public void release() {
        applyToChildren(view -> ((MuPDFView) view).releaseBitmaps());
    }

    public void setDjvuController(DjvuController djvuController) {
        this.djvuController = djvuController;
    }

    DjvuController djvuController;
}
