/*
 * Image button that moves the shared PlaybackController repeat mode one step on each click and
 * exposes the current mode as one of three custom drawable states. A state-list drawable can then
 * show repeat_off, repeat_on or repeat_one.
 */
package com.lanvilor.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

import com.lanvilor.app.R;
import com.lanvilor.components.PlaybackController;
import com.lanvilor.components.IMediaPlayer.RepeatMode;

public class RepeatButton extends ImageButton {
    private static final int[] repeatOffState = new int[]{
            R.attr.repeat_off
    };
    private static final int[] repeatOnState = new int[]{
            R.attr.repeat_on
    };
    private static final int[] repeatOneState = new int[]{
            R.attr.repeat_one
    };

    public RepeatButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RepeatButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private static RepeatMode getRepeatMode() {
        return PlaybackController.getInstance().getRepeatMode();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int[] onCreateDrawableState(int extraSpace) {
        // Three extra slots are reserved, and one of them is filled by the merge for the current
        // mode.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 3);

        // The mode is read from PlaybackController on each call and not stored here. A change made
        // elsewhere shows only after refreshDrawableState.
        switch (getRepeatMode()) {
            case REPEAT_OFF:
                mergeDrawableStates(drawableState, repeatOffState);
                break;
            case REPEAT_ON:
                mergeDrawableStates(drawableState, repeatOnState);
                break;
            case REPEAT_ONE:
                mergeDrawableStates(drawableState, repeatOneState);
                break;
        }

        return drawableState;
    }

    @Override
    public boolean performClick() {
        // Each click advances the cycle OFF to ON to ONE and back to OFF.
        switch (getRepeatMode()) {
            case REPEAT_OFF:
                setRepeatMode(RepeatMode.REPEAT_ON);
                break;
            case REPEAT_ON:
                setRepeatMode(RepeatMode.REPEAT_ONE);
                break;
            case REPEAT_ONE:
                setRepeatMode(RepeatMode.REPEAT_OFF);
                break;
        }

        // The mode is changed before super.performClick, so click listeners already see the new
        // mode.
        return super.performClick();
    }

    private void setRepeatMode(RepeatMode mode) {
        PlaybackController.getInstance().setRepeatMode(mode);
        // Refreshing runs onCreateDrawableState again, which reads the new mode from the
        // controller.
        refreshDrawableState();
    }
}
