/*
 * Image button that keeps its own shuffle flag. Each click flips the flag and refreshes the
 * drawable state, and the shuffle_mode state is added only while the flag is on. The flag is not
 * shared with other code and starts off on each new instance.
 */
package com.lanvilor.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

import com.lanvilor.app.R;

/**
 * Shuffle button (off/on)
 */
@Deprecated
public class ShuffleButton extends ImageButton {
    private static final int[] shuffleModeState = new int[]{R.attr.shuffle_mode};
    private boolean shuffleOn = false;

    public ShuffleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ShuffleButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int[] onCreateDrawableState(final int extraSpace) {
        // One extra slot is reserved for shuffle_mode.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (shuffleOn) {
            mergeDrawableStates(drawableState, shuffleModeState);
        }

        return drawableState;
    }

    @Override
    public boolean performClick() {
        // newState is always the opposite of shuffleOn, so every click flips the flag and
        // refreshes the drawable.
        boolean newState = !shuffleOn;
        if (shuffleOn != newState) {
            shuffleOn = newState;
            refreshDrawableState();
        }

        return super.performClick();
    }
}
