/*
 * Inflates the suggestions header layout into this frame and keeps its arrow image. Click
 * listeners set on the header are attached to that arrow, so only taps on the arrow fire them.
 */
package com.lanvilor.views.suggestions;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.lanvilor.app.R;

@Deprecated
public class SuggestionsHeaderView extends FrameLayout {

    private ImageView arrowView;

    public SuggestionsHeaderView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SuggestionsHeaderView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context, R.layout.play_suggestions_header, this);
        findViewById(R.id.view_switcher);
        findViewById(R.id.thumbnail);
        findViewById(R.id.icon);
        findViewById(R.id.title);
        findViewById(R.id.track_artist);
        findViewById(R.id.extraDividerTextView);
        arrowView = (ImageView) findViewById(R.id.arrow);
    }

    /**
     * Replaces the frame's own listener slot, so a click elsewhere on the header does not reach
     * the given listener.
     */
    @Override
    public void setOnClickListener(final OnClickListener l) {
        arrowView.setOnClickListener(l);
    }
}
