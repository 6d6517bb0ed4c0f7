/*
 * Inflates the header layout into this frame and keeps its title text view, so setTitle only
 * changes that view's text.
 */
package com.lanvilor.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lanvilor.app.R;

/**
 * Section header row of the item lists and grids: a single title.
 */
public class GroupHeaderView extends FrameLayout {

    private final TextView titleView;

    public GroupHeaderView(Context context) {
        this(context, null);
    }

    public GroupHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // This must run before the lookup below, since titleTextView exists only once the layout
        // is inflated into this view.
        inflate(context, R.layout.view_group_header, this);
        titleView = findViewById(R.id.titleTextView);
    }

    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }
}
