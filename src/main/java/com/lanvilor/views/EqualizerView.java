/*
 * Fixed-size square image view whose drawable must be an AnimationDrawable that is started and
 * stopped on demand. attachTo places one at the end of a Toolbar, and remove takes it off again.
 * When now_playing_always_run is set, the animation starts as soon as the view is attached.
 * Detaching always stops it.
 */
package com.lanvilor.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.AnimationDrawable;
import androidx.appcompat.widget.Toolbar;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lanvilor.app.R;
import com.lanvilor.controllers.IEqualizerViewController;
import com.lanvilor.utils.Logger;

/**
 * Interactive audio visual (equalizer) that appears in the action bar.
 */
public class EqualizerView extends ImageView implements IEqualizerViewController {
    private Toolbar toolbar;
    private AnimationDrawable animation;
    private int size;
    private boolean alwaysRun;

    public EqualizerView(Context context) {
        this(context, null);
    }

    public EqualizerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EqualizerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setScaleType(ScaleType.CENTER);
        // Both measured dimensions come from this single dimension.
        size = getResources().getDimensionPixelSize(R.dimen.now_playing_view_size);

        TypedArray arr = context.getTheme().
                obtainStyledAttributes(attrs, R.styleable.EqualizerView, defStyleAttr, 0);
        try {
            // Falls back to now_playing_animator when the attribute is absent.
            setImageResource(arr.getResourceId(R.styleable.EqualizerView_animation_src,
                    R.drawable.now_playing_animator));
            // If the drawable is not an AnimationDrawable, the cast throws. The catch logs the
            // error and rethrows it as a RuntimeException, so construction fails.
            animation = (AnimationDrawable) getDrawable();
            alwaysRun = arr.getBoolean(R.styleable.EqualizerView_now_playing_always_run, false);
        } catch (Exception e) {
            Logger.e("NowPlayingView", "Error applying provided attributes");
            throw new RuntimeException(e);
        } finally {
            // Recycling happens in finally, so the TypedArray is released on both success and
            // failure.
            arr.recycle();
        }
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        // The measure specs are ignored, so the parent cannot stretch or shrink the view.
        setMeasuredDimension(size, size);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (alwaysRun) {
            // Without alwaysRun, the animation waits for an explicit start call.
            animation.start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        animation.stop();
        super.onDetachedFromWindow();
    }

    @Override
    public void show() {
        //Nothing
    }

    public final void start() {
        animation.start();
    }

    public final void stop() {
        animation.stop();
    }

    /**
     * Attach now playing view to toolbar.
     * @param controller current controller. It will be created if provided as null.
     * @param listener listener that be used for generated controller.
     * @param rightPadding padding for generated controller.
     */
    public static IEqualizerViewController attachTo(Toolbar toolbar,
                                                    IEqualizerViewController controller,
                                                    OnClickListener listener,
                                                    int rightPadding) {
        // The controller must be null or an EqualizerView; any other implementation makes this
        // cast throw.
        EqualizerView bar = (EqualizerView) controller;
        // A new view is created only when controller is null. An existing view is added again only
        // when it has no parent. In every other case the given controller is returned unchanged,
        // including null when both the toolbar and the controller are null.
        if (toolbar != null && (controller == null || bar.getParent() == null)) {
            Toolbar.LayoutParams params = new Toolbar.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.END);

            if (controller == null) {
                bar = new EqualizerView(toolbar.getContext());
                // Padding and the listener are applied only to newly created views; a view that is
                // added again keeps its own.
                bar.setPadding(0, 0, rightPadding, 0);
                bar.setOnClickListener(listener);
            }

            toolbar.addView(bar, params);
            // Remembers the toolbar so that remove knows which parent to detach from.
            bar.toolbar = toolbar;
            bar.start();
        }

        return bar;
    }

    @Override
    public void remove() {
        // Does nothing for a view that attachTo never placed on a toolbar.
        Toolbar t = toolbar;
        if (this != null && t != null) {
            stop();
            t.removeView(this);
        }
    }
}
