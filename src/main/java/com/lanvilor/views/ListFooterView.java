package com.lanvilor.views;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.lanvilor.app.R;

/**
 * Footer of the item lists: a row of footer_item_height holding a loading indicator, shown while
 * more items are being fetched.
 */
public class ListFooterView extends FrameLayout {

    private final ProgressBar progressBar;

    public ListFooterView(Context context) {
        super(context);
        int height = getResources().getDimensionPixelSize(R.dimen.footer_item_height);
        setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height));
        progressBar = new ProgressBar(context);
        progressBar.setIndeterminate(true);
        addView(progressBar, new FrameLayout.LayoutParams(height, height, Gravity.CENTER));
        progressBar.setVisibility(View.INVISIBLE);
    }

    /** Shows or hides the whole footer. */
    public void setVisible(boolean visible) {
        setVisibility(visible ? View.VISIBLE : View.GONE);
        progressBar.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    /** Shows or hides the loading indicator; the footer keeps its height. */
    public void setLoadingVisible(boolean visible) {
        progressBar.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    public void showProgress(boolean show) {
        setLoadingVisible(show);
    }
}
