package com.franlopez.flipcheckbox;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;

/**
 * Stand-in for FlipCheckBox (the library is not served; written from its callers). A frame whose
 * children form the front face; when checked, a coloured rear face covers them. The member names
 * are the ones the callers use: isChecked() is the checked state, setChecked and
 * setCheckedImmediately set it (with the flip, or at once), showFrontImmediately() turns back to
 * the front at once, setRearColorRes(colorRes) sets the rear colour, i(listener) sets the
 * listener.
 */
public class FlipCheckBox extends FrameLayout {

    private final View rear;
    private boolean checked;
    private a_2 listener;

    public FlipCheckBox(Context context) {
        this(context, null);
    }

    public FlipCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        rear = new View(context);
        rear.setBackgroundDrawable(new ColorDrawable(0xFF2196F3));
        rear.setVisibility(GONE);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        addView(rear, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** Whether the rear (checked) face is shown. */
    public boolean isChecked() {
        return checked;
    }

    /** Sets the checked state without the flip. */
    public void setCheckedImmediately(boolean isChecked) {
        apply(isChecked, false);
    }

    /** Sets the checked state with the flip. */
    public void setChecked(boolean isChecked) {
        apply(isChecked, true);
    }

    /** Sets the listener told of state changes. */
    public void i(a_2 listener) {
        this.listener = listener;
    }

    /** Sets the colour of the rear face from a colour resource. */
    public void setRearColorRes(int colorRes) {
        rear.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(getContext(), colorRes)));
    }

    /** Shows the front face at once. */
    public void showFrontImmediately() {
        apply(false, false);
    }

    private void apply(boolean isChecked, boolean animate) {
        if (rear.getParent() == null) {
            addView(rear, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        boolean changed = checked != isChecked;
        checked = isChecked;
        if (changed && listener != null) {
            listener.a(this, isChecked);
        }
        if (animate && changed) {
            setRotationY(0f);
            animate().rotationY(180f).setDuration(150).withEndAction(() -> {
                setRotationY(0f);
                rear.setVisibility(checked ? VISIBLE : GONE);
                if (listener != null) {
                    listener.b(this, checked);
                }
            }).start();
        } else {
            rear.setVisibility(checked ? VISIBLE : GONE);
            if (changed && listener != null) {
                listener.b(this, isChecked);
            }
        }
    }
}
