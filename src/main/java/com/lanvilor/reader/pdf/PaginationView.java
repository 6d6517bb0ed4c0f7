/*
 * Footer control for moving between pages, built from three linked inputs: a horizontal numeric
 * wheel, a single-thumb range bar and a label showing the current page in bold over the total.
 * Child views are looked up when inflation finishes, and setup then fills both controls with pages
 * 1 to countPage; the wheel works with zero-based indexes, while the bar, the label and the
 * listener use one-based page numbers. Turning the wheel updates the bar and reports the page to
 * the listener at once. Dragging the bar updates the wheel and label at once, but reports to the
 * listener only after a 150 ms pause, through a runnable posted on a main-thread handler that each
 * further move replaces. Tapping the label toggles an animated details panel, and
 * showPagination/hidePagination slide and fade the whole view; the shared isAnimation flag blocks
 * label taps and instant show/hide calls while any of these animations runs.
 */
package com.lanvilor.reader.pdf;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.text.HtmlCompat;

import com.lanvilor.R;
import com.lanvilor.provider.ConcatUtils;
import com.lanvilor.reader.wheel.AbstractWheel;
import com.lanvilor.reader.wheel.OnWheelChangedListener;
import com.lanvilor.reader.wheel.OnWheelClickedListener;
import com.lanvilor.reader.wheel.WheelHorizontalView;
import com.lanvilor.reader.wheel.adapters.NumericWheelAdapter;
import com.lanvilor.utils.ViewUtils;
import com.lanvilor.views.rangebar.RangeBar;


public class PaginationView extends LinearLayout {

    /**
     * Receives the one-based page number the user chose, either straight from the wheel or after
     * the bar has rested for PAGE_DELAY.
     */
    public interface PaginationListener {
        void onChangePage(int index);
    }

    /**
     * Range mode is turned off in setup, so one thumb moves and its value is the one-based page
     * number.
     */
    private RangeBar fastScroll;
    /**
     * Item index is the page number minus one, so item 0 is page 1.
     */
    private WheelHorizontalView middleScroll;

    private View back;
    private View forward;
    private TextView linkForwardTxt;
    private TextView linkBackTxt;
    private TextView currentPage;
    private View paginationDetails;
    private View paginationFooter;

    /**
     * Becomes true only when the show animation ends and false when the hide animation ends;
     * toggleDetails picks its direction from it.
     */
    private boolean showDetails = false;
    /**
     * Set at the start of every animated show/hide method and cleared in that animation's
     * onAnimationEnd.
     */
    private boolean isAnimation = false;

    /**
     * Duration in milliseconds shared by every animator in this view, so all parts of a transition
     * finish together.
     */
    private static final int DEFAULT_ANIMATION = 350;
    /**
     * Total page count used as the label's denominator; it stays 1 until setup stores the real
     * total.
     */
    private int countPage = 1;

    /**
     * Milliseconds the bar must rest before its page is passed to the listener.
     */
    private final long PAGE_DELAY = 150;

    /**
     * Pending delayed listener notification from the bar; null when none is waiting, and the task
     * clears it itself after it runs.
     */
    private PageRunnable mPageTask = null;
    /**
     * Tied to the main looper, so the delayed page task runs on the UI thread and may touch views.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    private PaginationListener listener;

    public PaginationView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public PaginationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PaginationView(Context context) {
        super(context);
    }

    @TargetApi(21)
    public PaginationView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Show pagination details
     *
     */
    public void showDetails() {

        isAnimation = true;

        // The details height is the panel's full height, and the footer height is this view's
        // collapsed height; when expanded the view is footer plus details tall.
        final float heightInit = getResources().getDimension(R.dimen.pagination_details_height);
        final float heightFinal = getResources().getDimension(R.dimen.pagination_footer_height);

        // Moves the panel from one full panel height below its place up to its normal position.
        ValueAnimator animation = ObjectAnimator
                .ofFloat(paginationDetails, "translationY", heightInit, 0)
                .setDuration(DEFAULT_ANIMATION);

        // Each frame sets the panel height to heightInit minus the current translation, so the
        // height grows from 0 to heightInit as the offset shrinks; e.g. with a 100 px panel and a
        // translation of 40, the panel is 60 px and the view is footer + 60 px.
        animation.addUpdateListener(animation1 -> {
            float value = heightInit - (float) animation1.getAnimatedValue();
            paginationDetails.getLayoutParams().height = (int) value;
            getLayoutParams().height = (int) (heightFinal + paginationDetails.getLayoutParams().height);
            requestLayout();
        });

        AnimatorSet animatorSet = new AnimatorSet();

        // The panel and both link views fade in alongside the slide; the link views become visible
        // only through setLinkPageBack/Forward, and this method leaves their visibility alone.
        animatorSet.playTogether(
                animation,
                ObjectAnimator.ofFloat(paginationDetails, "alpha", 0f, 1f).setDuration(DEFAULT_ANIMATION),
                ObjectAnimator.ofFloat(back, "alpha", 0f, 1f).setDuration(DEFAULT_ANIMATION),
                ObjectAnimator.ofFloat(forward, "alpha", 0f, 1f).setDuration(DEFAULT_ANIMATION)
        );

        // Set on the AnimatorSet, so the same easing applies to every child animator.
        animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Collapses the view to the footer and the panel to zero height before making the
                // panel visible, so the first visible frame starts from an empty panel.
                getLayoutParams().height = (int) heightFinal;
                paginationDetails.getLayoutParams().height = 0;
                ViewUtils.setVisible(paginationDetails, true);
                requestLayout();
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                isAnimation = false;
                showDetails = true;
            }
        });

        animatorSet.start();
    }

    /**
     * Hide pagination details
     *
     */
    public void hideDetails() {

        isAnimation = true;

        // Same two heights as in showDetails, used here to run the slide in reverse.
        final float heightInit = getResources().getDimension(R.dimen.pagination_details_height);
        final float heightFinal = getResources().getDimension(R.dimen.pagination_footer_height);

        middleScroll.stopScrolling();

        // Reverse of the show slide: the offset grows from 0 to heightInit, so the update listener
        // shrinks the panel from heightInit to 0.
        ValueAnimator animation = ObjectAnimator
                .ofFloat(paginationDetails, "translationY", 0, heightInit)
                .setDuration(DEFAULT_ANIMATION);

        animation.addUpdateListener(animation1 -> {
            paginationDetails.getLayoutParams().height = (int) (heightInit - (float) animation1.getAnimatedValue());
            getLayoutParams().height = (int) (heightFinal + paginationDetails.getLayoutParams().height);
            requestLayout();
        });

        AnimatorSet animatorSet = new AnimatorSet();

        animatorSet.playTogether(
                animation,
                ObjectAnimator.ofFloat(paginationDetails, "alpha", 1f, 0f).setDuration(DEFAULT_ANIMATION),
                ObjectAnimator.ofFloat(back, "alpha", 1f, 0f).setDuration(DEFAULT_ANIMATION),
                ObjectAnimator.ofFloat(forward, "alpha", 1f, 0f).setDuration(DEFAULT_ANIMATION)
        );

        animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                ViewUtils.setVisible(paginationDetails, true);
            }

            @Override
            public void onAnimationEnd(Animator animation) {

                // Snaps the view to exactly the footer height and hides both link views; they stay
                // hidden until setLinkPageBack or setLinkPageForward is called again.
                getLayoutParams().height = (int) heightFinal;

                ViewUtils.setVisible(paginationDetails, false);

                ViewUtils.setVisible(back, false);
                ViewUtils.setVisible(forward, false);

                showDetails = false;
                isAnimation = false;
                requestLayout();
            }
        });

        animatorSet.start();

    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Every lookup needs the inflated layout to contain these ids; both page links start
        // hidden.
        middleScroll = (WheelHorizontalView) findViewById(R.id.reader_page);
        fastScroll = (RangeBar) findViewById(R.id.rangebar);
        back = findViewById(R.id.back_page);
        forward = findViewById(R.id.forward_page);
        currentPage = (TextView) findViewById(R.id.current_page);
        linkBackTxt = (TextView) findViewById(R.id.link_page_back_txt);
        linkForwardTxt = (TextView) findViewById(R.id.link_page_forward_txt);
        paginationDetails = findViewById(R.id.pagination_details);
        paginationFooter = findViewById(R.id.pagination_footer);

        ViewUtils.setVisible(back, false);
        ViewUtils.setVisible(forward, false);

        currentPage.setOnClickListener(onClickListener);
    }

    private final OnClickListener onClickListener = clicked -> onCurrentPageClick(this, clicked);

    /**
     * Ignores taps while any animation is running, so a show and a hide never run at the same time
     * from the label.
     */
    public static void onCurrentPageClick(PaginationView view, View clicked) {
        if (view.isAnimation) {
            return;
        }
        view.toggleDetails();
    }

    /**
     * Unlike the label tap, this public entry point does not check isAnimation.
     */
    public void toggleDetails() {

        if (showDetails) {
            hideDetails();
        } else {
            showDetails();
        }
    }

    /**
     * Show pagination
     */
    public void showPagination(boolean animation) {

        // Before sliding in, resets the details state: panel hidden, view collapsed to footer
        // height, showDetails false.
        if (animation) {
            isAnimation = true;
            showDetails = false;

            final float heightFinal = getResources().getDimension(R.dimen.pagination_footer_height);
            ViewUtils.setVisible(paginationDetails, false);

            getLayoutParams().height = (int) heightFinal;
            requestLayout();

            // Slides the view up from one measured height below its place. Each frame also writes
            // the same offset into the top margin, so margin and translation reach 0 together.
            ValueAnimator animation1 = ObjectAnimator.ofFloat(this, "translationY", getMeasuredHeight(), 0)
                    .setDuration(DEFAULT_ANIMATION);

            animation1.addUpdateListener(animation2 -> {
                ((MarginLayoutParams) getLayoutParams()).topMargin = (int) (float) animation2.getAnimatedValue();
                requestLayout();
            });

            AnimatorSet animatorSet = new AnimatorSet();

            animatorSet.playTogether(
                    animation1,
                    ObjectAnimator.ofFloat(this, "alpha", 0f, 1f).setDuration(DEFAULT_ANIMATION));

            animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
            animatorSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    // Made visible as the animation starts, while alpha begins at 0.
                    ViewUtils.setVisible(PaginationView.this, true);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    isAnimation = false;
                }
            });

            animatorSet.start();
        } else {
            // While an animation runs, an instant show is skipped, so the running animation's end
            // state is kept; e.g. during an animated hide the view still ends hidden.
            if (!isAnimation) {
                ViewUtils.setVisible(this, true);
            }
        }

    }

    /**
     * Hide pagination
     *
     */
    public void hidePagination(boolean animation) {

        if (animation) {
            isAnimation = true;
            middleScroll.stopScrolling();

            // Mirror of showPagination: slides down by the measured height while fading out.
            ValueAnimator animation1 = ObjectAnimator.ofFloat(this, "translationY", 0, getMeasuredHeight())
                    .setDuration(DEFAULT_ANIMATION);

            animation1.addUpdateListener(animation2 -> {
                ((MarginLayoutParams) getLayoutParams()).topMargin = (int) (float) animation2.getAnimatedValue();
                requestLayout();
            });

            AnimatorSet animatorSet = new AnimatorSet();

            animatorSet.playTogether(
                    animation1,
                    ObjectAnimator.ofFloat(this, "alpha", 1f, 0f).setDuration(DEFAULT_ANIMATION));

            animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
            animatorSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    ViewUtils.setVisible(PaginationView.this, true);
                    requestLayout();
                }

                @Override
                public void onAnimationEnd(Animator animation) {

                    isAnimation = false;

                    // Resets the top margin that the update listener grew, so the next show starts
                    // from a zero margin.
                    ViewUtils.setVisible(PaginationView.this, false);
                    ((MarginLayoutParams) getLayoutParams()).topMargin = 0;
                    requestLayout();
                }
            });

            animatorSet.start();
        } else {
            if (!isAnimation) {
                ViewUtils.setVisible(this, false);
            }
        }

    }

    /**
     * Takes a zero-based index; e.g. i = 4 shows page 5 on the label, puts the bar's thumb at 5
     * and the wheel at item 4. It uses the two-argument setCurrentPage, so it does not call the
     * listener directly.
     */
    public void notifyAll(int i) {
        int pageNumber = i + 1;
        setCurrentPage(pageNumber, countPage);
        fastScroll.setThumbValues(0d, pageNumber, false);
        middleScroll.setCurrentItem(i, false, false);
    }

    public void setLinkPageBack(int pageNumber) {
        // The link view stays visible until hideDetails hides it.
        ViewUtils.setVisible(back, true);
        linkBackTxt.setText(String.valueOf(pageNumber));
    }

    public void setLinkPageForward(int pageNumber) {
        ViewUtils.setVisible(forward, true);
        linkForwardTxt.setText(String.valueOf(pageNumber));
    }

    public void setListener(PaginationListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDetachedFromWindow() {
        // Dropping the listener means a delayed page task that fires after detach only updates the
        // label.
        setListener(null);
        super.onDetachedFromWindow();
    }

    /**
     * Takes a one-based current page and the total. A total of zero or less is treated as unknown
     * and becomes pageNumber + 1; e.g. setup(7, 0) gives countPage 8 and pages 1..8.
     */
    public void setup(int pageNumber, int countPage) {

        if (countPage <= 0) {
            countPage = pageNumber + 1;
        }

        this.countPage = countPage;

        //middleScroll
        NumericWheelAdapter readerPageAdapter = new NumericWheelAdapter(
                getContext(), 1, countPage, "%02d");

        readerPageAdapter.setItemResource(R.layout.page_little_item);
        readerPageAdapter.setItemTextResource(R.id.reader_page_txt);
        middleScroll.setViewAdapter(readerPageAdapter);
        middleScroll.setAllItemsVisible(true);

        //middleScroll listeners
        middleScroll.addChangingListener(wheelChangedListener);
        middleScroll.addClickingListener(clickedListener);

        //fastScroll
        fastScroll.setRangeEnabled(false);
        fastScroll.setPinRadius(0f);
        fastScroll.setTemporaryPins(true);
        fastScroll.setTickRange(1f, countPage, 1f);
        fastScroll.setOnRangeChangeListener(rangeBarChangeListener);
        fastScroll.setThumbValues(0d, pageNumber, true);

        //current page
        setCurrentPage(pageNumber, countPage);
    }

    /**
     * Only updates the label; e.g. (5, 12) is built as "<b>5</b>/12" and shown as a bold 5
     * followed by /12. The listener is not called.
     */
    public void setCurrentPage(int pageNumber, int count) {
        String numberPage = ConcatUtils.concat("<b>", pageNumber, "</b>/", count);
        currentPage.setText(HtmlCompat.fromHtml(numberPage, HtmlCompat.FROM_HTML_MODE_LEGACY));
    }

    /**
     * Updates the label against the stored countPage and passes the same one-based number to the
     * listener, if one is set.
     */
    public void setCurrentPage(int pageNumber) {

        setCurrentPage(pageNumber, countPage);

        if (listener != null) {
            listener.onChangePage(pageNumber);
        }
    }

    /**
     * Carries the page the bar was last moved to; when run it notifies the listener and marks that
     * no task is pending.
     */
    private class PageRunnable implements Runnable {
        private int page;

        public PageRunnable(int page) {
            this.page = page;
        }

        @Override
        public void run() {
            setCurrentPage(page);
            mPageTask = null;
        }
    }

    private final OnWheelChangedListener wheelChangedListener = new OnWheelChangedListener() {
        // newValue is a zero-based index; e.g. 2 becomes page 3. The bar follows the wheel, and
        // the listener is told at once with no delay.
        public void onChanged(AbstractWheel wheel, int oldValue, int newValue) {
            int pageNumber = newValue + 1;
            fastScroll.setThumbValues(0d, pageNumber, false);
            setCurrentPage(pageNumber);
        }
    };

    private final RangeBar.RangeChangeListener rangeBarChangeListener = new RangeBar.RangeChangeListener() {
        public void onRangeChangeChanging(RangeBar rangeBar, int leftThumbIndex, int rightThumbIndex, String leftThumbValue, String rightThumbValue) {
            // The page is parsed from the right thumb's value string.
            int pageNumber = Integer.parseInt(rightThumbValue);

            //update wheel and page number
            middleScroll.setCurrentItem(pageNumber - 1, false, false);
            // The wheel and label follow every bar move at once; only the listener notification
            // below is delayed.
            setCurrentPage(pageNumber, countPage);

            // Each move cancels the pending task and posts a new one PAGE_DELAY ahead; e.g.
            // dragging 3 to 4 to 5 with less than 150 ms between moves reports only page 5, 150 ms
            // after the last move.
            if (mPageTask != null) {
                handler.removeCallbacks(mPageTask);
            }

            mPageTask = new PageRunnable(pageNumber);
            handler.postAtTime(mPageTask, SystemClock.uptimeMillis() + PAGE_DELAY);
        }

        // Left empty, so the posted PageRunnable is the only way a bar move reaches the listener.
        public void onRangeChangeChanged(RangeBar rangeBar, int leftThumbIndex, int rightThumbIndex, String leftThumbValue, String rightThumbValue) {
        }
    };

    /**
     * Tapping a wheel item sets the wheel's current item to the tapped index.
     */
    private OnWheelClickedListener clickedListener = (wheel, itemIndex) -> wheel.setCurrentItem(itemIndex, true, true);
}
