package com.lanvilor.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;

import com.lanvilor.sdk.wrapper.utils.GoogleAnalyticsUtils;
import com.lanvilor.utils.ViewUtils;

/**
 * The "rate the app" bar. The first frame asks for stars; a high rating leads to the second frame,
 * which offers the store page. Closing the first frame postpones the prompt, any other way out
 * ends it.
 */
public class RatingBarView extends FrameLayout {

    /** Ratings from this many stars on lead to the store page. */
    private static final float HIGH_RATING = 4f;

    com.lanvilor.core.RatingPrompt presenter;

    RatingBar ratingBar;
    RelativeLayout firstFrame;
    RelativeLayout secondFrame;

    private animation.BarAnimator.BarListener listener;

    public RatingBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBarListener(animation.BarAnimator.BarListener listener) {
        this.listener = listener;
    }

    /** Starts over at the first frame with no stars. */
    public void updateState() {
        if (ratingBar != null) {
            ratingBar.setRating(0f);
        }
        ViewUtils.setVisible(firstFrame, true);
        ViewUtils.setVisible(secondFrame, false);
    }

    void initViews() {
        updateState();
        if (ratingBar != null) {
            ratingBar.setOnRatingBarChangeListener((bar, rating, fromUser) -> {
                if (!fromUser) {
                    return;
                }
                GoogleAnalyticsUtils.getInstance().trackAppEvent("Rating bar", "Rated " + (int) rating);
                if (rating >= HIGH_RATING) {
                    ViewUtils.setVisible(firstFrame, false);
                    ViewUtils.setVisible(secondFrame, true);
                } else {
                    presenter.markRatingDone();
                    hide();
                }
            });
        }
    }

    void onCloseRating() {
        presenter.markRatingDelayed();
        GoogleAnalyticsUtils.getInstance().trackAppEvent("Rating bar", "Later");
        hide();
    }

    void onCloseSecondFrame() {
        presenter.markRatingDone();
        hide();
    }

    void onRateClick() {
        presenter.markRatingDone();
        GoogleAnalyticsUtils.getInstance().trackAppEvent("Rating bar", "Rate");
        presenter.openMarketPage();
        hide();
    }

    private void hide() {
        if (getVisibility() == View.VISIBLE) {
            animation.BarAnimator.animateBar(this, false, 200, listener);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Dropped on detach so a hide that runs later does not call back into the detached owner.
        listener = null;
        super.onDetachedFromWindow();
    }
}
