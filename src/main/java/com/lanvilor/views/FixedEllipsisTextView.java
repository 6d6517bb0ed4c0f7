/*
 * Text view that survives an ArrayIndexOutOfBoundsException from setText by logging it, turning
 * ellipsizing off and setting the text once more.
 */
package com.lanvilor.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.lanvilor.utils.Log;

public class FixedEllipsisTextView extends AppCompatTextView {

    private static final String logTag = FixedEllipsisTextView.class.getName();

    public FixedEllipsisTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FixedEllipsisTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        try {
            super.setText(text, type);
        } catch (final ArrayIndexOutOfBoundsException e) {
            Log.error(logTag, e.getMessage(), e);
            // Remove ellipsize and try once more.
            setEllipsize(null);
            // Ellipsizing stays off for later calls, and this retry is not guarded, so a second
            // failure propagates to the caller.
            super.setText(text, type);
        }
    }
}
