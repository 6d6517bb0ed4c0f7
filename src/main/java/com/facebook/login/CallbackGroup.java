package com.facebook.login;

import app.preview.BookPreviewFragment;
import app.tasks2.TargetCallback;

import com.lanvilor.components.IBookController;
import com.lanvilor.terms.DetailsGDPRActivity;
import com.lanvilor.views.ChangeSizeCacheView;
import com.lanvilor.views.rangebar.RangeBar;

/**
 * Project callback group (not Facebook code): which constructor built the instance decides what
 * it does.
 */
public final class CallbackGroup implements TargetCallback<Object>, IBookController.MotionCallback, RangeBar.Formatter {
    private final DetailsGDPRActivity gdprActivity;
    private final BookPreviewFragment bookFragment;
    private final ChangeSizeCacheView cacheView;

    /**
     * Loads the privacy page into the activity's web view once the activity is alive.
     */
    public CallbackGroup(DetailsGDPRActivity activity) {
        this.gdprActivity = activity;
        this.bookFragment = null;
        this.cacheView = null;
    }

    /**
     * Motion callback of a book reader: a tap on the page area reaches the fragment through
     * onBookAreaTapped().
     */
    public CallbackGroup(BookPreviewFragment fragment) {
        this.gdprActivity = null;
        this.bookFragment = fragment;
        this.cacheView = null;
    }

    /**
     * Pin text of the cache size bar: tick v stands for 2^v MB, and the selected tick shows the
     * size the bar reports for it (the last tick stands for the whole cache).
     */
    public CallbackGroup(ChangeSizeCacheView view) {
        this.gdprActivity = null;
        this.bookFragment = null;
        this.cacheView = view;
    }

    @Override // RangeBar.Formatter
    public String format(String value) {
        long level = Long.parseLong(value);
        long sizeMb = level == cacheView.getRightValue() ? cacheView.getSelectedSize()
                : (level >= 0 ? 1L << level : 0);
        return sizeMb + " MB";
    }

    public void onBookAreaTapped() {
        if (this.bookFragment != null) {
            BookPreviewFragment.onBookAreaTapped(this.bookFragment);
        }
    }

    @Override // app.tasks2.TargetCallback
    public void accept(Object target) {
        if (this.gdprActivity != null) {
            DetailsGDPRActivity.setupWebView(this.gdprActivity, (DetailsGDPRActivity) target);
        }
    }
}
