/*
 * Progress bar with a cancel icon that implements BaseProgressView's drawing hooks by showing
 * progress as a whole percent on an inner ProgressBar. Key filtering, state handling and click
 * reporting come from the base class, and a click anywhere on the view goes to its listener.
 */
package com.lanvilor.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.lanvilor.app.R;
import com.lanvilor.utils.ViewUtils;

public class CancellableProgressBar extends BaseProgressView {
    private ProgressBar progressBar;
    private ImageView cancelButton;

    public CancellableProgressBar(Context context) {
        super(context);
        initViews();
    }

    public CancellableProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public CancellableProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    private void initViews() {
        inflate(getContext(), R.layout.view_cancellable_progress_bar, this);
        // Every instance gets this same fixed id.
        setId(R.id.cancellable_progress_bar);

        progressBar = (ProgressBar) ViewUtils.findViewById(this, R.id.progress_bar);
        cancelButton = (ImageView) ViewUtils.findViewById(this, R.id.progress_cancel);
    }

    @Override
    public void setIndeterminate(boolean indeterminate) {
        progressBar.setIndeterminate(indeterminate);
    }

    @Override
    public void setProgressValue(long progress, long max) {
        // Example: 50 of 200 gives 25. A max of zero or less shows 0 instead of dividing.
        int percentage = max > 0 ? Math.round(progress * 100f / max) : 0;
        ViewUtils.setProgress(progressBar, 100, percentage, 100);
    }

    public long getProgress() {
        return progressBar.getProgress();
    }

    public void setCancelIcon(Drawable drawable) {
        cancelButton.setImageDrawable(drawable);
    }

    public void setProgressDrawable(Drawable drawable) {
        progressBar.setProgressDrawable(drawable);
    }

    /**
     * true hides the bar with INVISIBLE, so it keeps its space in the layout, and false shows it.
     */
    public void setProgressVisible(boolean gone) {
        progressBar.setVisibility(gone ? View.INVISIBLE : View.VISIBLE);
    }

    /**
     * Same rule for the cancel icon: true makes it INVISIBLE and false shows it.
     */
    public void setCancelVisible(boolean gone) {
        cancelButton.setVisibility(gone ? View.INVISIBLE : View.VISIBLE);
    }
}
