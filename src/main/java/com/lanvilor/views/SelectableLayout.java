/*
 * Frame layout that adds state_split_screen to its drawable state when ViewUtils reports a tablet.
 */
package com.lanvilor.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.lanvilor.app.R;
import com.lanvilor.utils.ViewUtils;

/**
 * Frame layout that adds the split screen drawable state on tablets
 * and refreshes its drawable state when activated.
 */
public class SelectableLayout extends FrameLayout {

    private static final int[] splitScreenState = new int[] { R.attr.state_split_screen };

    /**
     * Read once, when the instance is created; a later change in tablet status is not picked up.
     */
    private boolean splitScreen = ViewUtils.isTablet();

	public SelectableLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SelectableLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

	@Override
	protected int[] onCreateDrawableState(int extraSpace) {
		// Requests one extra slot so mergeDrawableStates has room for the single split-screen
		// attribute. For example, extraSpace 0 gives the base states plus one free entry.
		final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (splitScreen) {
		    mergeDrawableStates(drawableState, splitScreenState);
        }
		return drawableState;
	}

	@Override
	public void setActivated(boolean ativated) {
	    super.setActivated(ativated);
	    // Forces onCreateDrawableState to run again, so state-based drawables reflect the new
	    // flag.
	    refreshDrawableState();
	}
}
