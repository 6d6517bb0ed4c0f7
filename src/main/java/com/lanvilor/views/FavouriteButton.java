/*
 * Image view that shows the downloaded icon for a favourite item and, on click, tells a listener
 * to change the favourite status. handleClick moves NOT_FAVOURITE to IN_PROGRESS and FAVOURITE to
 * NOT_FAVOURITE, calling the listener with listenerView first; clicks in IN_PROGRESS are ignored
 * until setState is called from outside. setState hides the view for NOT_FAVOURITE and shows the
 * icon for the other two states. The listener and its view are dropped on detach.
 */
package com.lanvilor.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

import com.lanvilor.app.R;

public class FavouriteButton extends AppCompatImageView {

    public enum State {
        NOT_FAVOURITE, FAVOURITE, IN_PROGRESS, UNDEFINED;
    }

    public interface OnFavouriteChangeListener {
        void onFavouriteChanged(View parentView, boolean isFavourite);
    }

    /**
     * UNDEFINED is the starting state and is never stored by setState, which maps it to
     * NOT_FAVOURITE.
     */
    private State state = State.UNDEFINED;
    private OnFavouriteChangeListener listener;
    private View listenerView;

    public FavouriteButton(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FavouriteButton(final Context context, final AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        setScaleType(ScaleType.CENTER);

        // In the layout editor the button starts in NOT_FAVOURITE, which hides it.
        if (isInEditMode()) {
            setState(State.NOT_FAVOURITE);
        }

        setOnClickListener(new com.artifex.mupdfdemo.i_2(this, 14));
    }

    public static void handleClick(final FavouriteButton button, final View parentView) {
        // An undefined state is treated as not favourite, so the first click asks to make the item
        // a favourite.
        if (button.state == State.UNDEFINED) {
            button.state = State.NOT_FAVOURITE;
        }

        switch (button.state) {
            case NOT_FAVOURITE: {
                if (button.listener != null) {
                    button.listener.onFavouriteChanged(button.listenerView, true);
                }

                // The button waits in IN_PROGRESS, where later clicks do nothing, until setState
                // reports the result.
                button.setState(State.IN_PROGRESS);

                break;
            }

            case FAVOURITE: {
                if (button.listener != null) {
                    button.listener.onFavouriteChanged(button.listenerView, false);
                }

                button.setState(State.NOT_FAVOURITE);

                break;
            }

            default: {
                break;
            }
        }
    }

    public void setState(final State state) {
        // The check compares the requested state before UNDEFINED is mapped, so
        // setState(UNDEFINED) on a NOT_FAVOURITE button runs the hide branch again.
        if (this.state == state) {
            return;
        }

        State newState = state;

        if (state == State.UNDEFINED) {
            newState = State.NOT_FAVOURITE;
        }

        this.state = newState;

        switch (newState) {
            case NOT_FAVOURITE: {
                clearAnimation();
                // GONE rather than INVISIBLE, so the hidden button takes no layout space.
                setVisibility(View.GONE);
                break;
            }

            case IN_PROGRESS:
            case FAVOURITE: {
                clearAnimation();
                setImageResource(R.drawable.icon_list_downloaded);
                setVisibility(View.VISIBLE);
                break;
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Clearing both references means a detached button keeps no listener or view.
        listenerView = null;
        listener = null;
        super.onDetachedFromWindow();
    }
}
