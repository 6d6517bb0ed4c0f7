/*
 * Page-flipping reader view whose children are all cast to DjvuPageView, with touch handling
 * chosen by a mode field. In Viewing mode, scrolls and flings go to the superclass, and single
 * taps near the left or right edge turn pages. In Drawing mode, down and move events feed a stroke
 * to the displayed page. In Selecting mode, scrolls select text between the down point and the
 * current point. Search boxes are attached only to the child whose index matches the current
 * search result, and that result is dropped once another page is shown. A tapDisabled flag is set
 * when a pinch starts and cleared on the next down event, so a pinch never also counts as a tap
 * page turn or a document motion.
 */
package com.lanvilor.reader.djvu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import androidx.activity.RunnableGroup;

import com.artifex.mupdfdemo.MuPDFReaderView;
import com.artifex.mupdfdemo.PageView;
import com.artifex.mupdfdemo.ReaderView;
import com.artifex.mupdfdemo.SearchTaskResult;

public class BaseDjvuReaderView extends ReaderView {

    /**
     * Minimum travel along either axis before a drawing move is forwarded to the page. For
     * example, going from (10,10) to (11,11) moves 1 on each axis and is ignored.
     */
    private static final float TOUCH_TOLERANCE = 2;

    private final Context mContext;

    /**
     * Last point forwarded to the page while drawing. touch_move measures the tolerance from this
     * point, not from the previous event.
     */
    private float mX, mY;
    private MuPDFReaderView.Mode mMode = MuPDFReaderView.Mode.Viewing;
    private boolean tapDisabled = false;

    public BaseDjvuReaderView(Context context) {
        super(context);
        mContext = context;
    }

    public BaseDjvuReaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    private static void updateChild(View view) {
        DjvuPageView pageView = (DjvuPageView) view;
        pageView.update();
    }

    public static void updateChildren(BaseDjvuReaderView reader) {
        reader.refreshChildren();
    }

    private void refreshChildren() {
        applyToChildren(view -> updateChild(view));
    }

    /**
     * Child i gets the search boxes only when the result belongs to page i. Otherwise the boxes
     * are set to null, so a reused view cannot keep another page's highlights.
     */
    protected void onChildSetup(int i, View v) {
        if (SearchTaskResult.get() != null
                && SearchTaskResult.get().pageNumber == i)
            ((DjvuPageView) v).setSearchBoxes(SearchTaskResult.get().searchBoxes);
        else
            ((DjvuPageView) v).setSearchBoxes(null);

        DjvuPageView pageView = (DjvuPageView) v;
        pageView.setLinkHighlighting(false);
        pageView.setChangeReporter(new RunnableGroup(this, 8));
    }

    @Override
    public boolean onFling(MotionEvent downEvent, MotionEvent moveEvent, float velocityX, float velocityY) {
        // Only Viewing lets a fling move pages. Every other mode consumes the fling by returning
        // true, so drawing or selecting never scrolls the document.
        switch (mMode) {
            case Viewing:
                return super.onFling(downEvent, moveEvent, velocityX, velocityY);

            default:
                return true;
        }
    }

    /**
     * getView can return null for an index with no live child, so the deselect is guarded.
     */
    protected void onMoveOffChild(int i) {
        View v = getView(i);
        if (v != null)
            ((DjvuPageView) v).deselectAnnotation();
    }

    /**
     * Leaving the result's page clears the global search result. resetupChildren then reruns
     * onChildSetup, which removes the boxes from every child.
     */
    protected void onMoveToChild(int i) {
        if (SearchTaskResult.get() != null
                && SearchTaskResult.get().pageNumber != i) {
            SearchTaskResult.set(null);
            resetupChildren();
        }
    }

    protected void onNotInUse(View v) {
        DjvuPageView pageView = (DjvuPageView) v;
        pageView.releaseResources();
    }

    /**
     * Blocks taps and motion callbacks until the next ACTION_DOWN resets the flag in onTouchEvent.
     */
    public boolean onScaleBegin(ScaleGestureDetector d) {
        tapDisabled = true;
        return super.onScaleBegin(d);
    }

    protected void onScaleChild(View v, Float scale) {
        ((DjvuPageView) v).setScale(scale);
    }

    /**
     * The displayed view is fetched once, but only Selecting uses it. Drawing consumes the scroll
     * because onTouchEvent already draws the stroke.
     */
    public boolean onScroll(MotionEvent downEvent, MotionEvent moveEvent, float distanceX, float distanceY) {
        PageView pageView = (DjvuPageView) getDisplayedView();
        switch (mMode) {
            case Viewing:
                if (!tapDisabled)
                    onDocMotion();
                return super.onScroll(downEvent, moveEvent, distanceX, distanceY);

            case Drawing:
                return true;

            case Selecting:
                if (pageView != null) {
                    pageView.selectText(downEvent.getX(), downEvent.getY(), moveEvent.getX(), moveEvent.getY());
                }
                return true;

            default:
                return true;
        }
    }

    protected void onSettle(View v) {
        // When the layout has settled ask the page to render
        // in HQ
        DjvuPageView pageView = (DjvuPageView) v;
        pageView.updateHq(false);
    }

    protected void onUnsettle(View v) {
        // When something changes making the previous settled view
        // no longer appropriate, tell the page to remove HQ
        DjvuPageView pageView = (DjvuPageView) v;
        pageView.removeHq();
    }

    /**
     * tapPageMargin comes from the superclass. With a width of 1000 and a margin of 100, x=50
     * moves backwards, x=950 moves forwards and x=500 calls onTapMainDocArea. The event reaches
     * the superclass in every case.
     */
    public boolean onSingleTapConfirmed(MotionEvent e) {
        if (mMode == MuPDFReaderView.Mode.Viewing && !tapDisabled) {
            if (e.getX() < tapPageMargin) {
                super.smartMoveBackwards();
            } else if (e.getX() > (super.getWidth() - tapPageMargin)) {
                super.smartMoveForwards();
            } else {
                // Not tapped in left or right specified areas.
                onTapMainDocArea();
            }
        }

        return super.onSingleTapConfirmed(e);
    }

    /**
     * Empty hooks for subclasses. onDocMotion runs on Viewing scrolls that are not part of a
     * pinch; onTapMainDocArea runs on taps outside both edge margins.
     */
    protected void onDocMotion() {
    }

    protected void onTapMainDocArea() {
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();

        if (mMode == MuPDFReaderView.Mode.Drawing) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    touch_start(x, y);
                    break;
                case MotionEvent.ACTION_MOVE:
                    touch_move(x, y);
                    break;
                case MotionEvent.ACTION_UP:
                    touch_up();
                    break;
            }
        }

        // getActionMasked is the low byte of getAction, so the AND yields the masked action, and 0
        // is ACTION_DOWN. Resetting the flag here, after the drawing dispatch and before the
        // superclass sees the event, starts each gesture with taps enabled.
        int idx = event.getAction() & event.getActionMasked();
        if (idx == 0) {
            // MotionEvent.ACTION_DOWN
            tapDisabled = false;
        }
        return super.onTouchEvent(event);
    }

    private void touch_start(float x, float y) {
        DjvuPageView pageView = (DjvuPageView) getDisplayedView();
        if (pageView != null)
            pageView.startDraw(x, y);
        mX = x;
        mY = y;
    }

    /**
     * From (100,100), a move to (101,100.5) stays below the tolerance and is dropped. A move to
     * (102,100) is drawn and becomes the new reference point.
     */
    private void touch_move(float x, float y) {
        float dx = Math.abs(x - mX);
        float dy = Math.abs(y - mY);
        if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
            DjvuPageView pageView = (DjvuPageView) getDisplayedView();
            if (pageView != null)
                pageView.continueDraw(x, y);
            mX = x;
            mY = y;
        }
    }

    private void touch_up() {
        // NOOP
    }

    public void setMode(MuPDFReaderView.Mode m) {
        mMode = m;
    }

    public void setLinksEnabled(boolean b) {
    }
}
