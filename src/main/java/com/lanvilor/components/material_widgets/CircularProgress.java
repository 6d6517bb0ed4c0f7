/*
 * ProgressBar in the platform's default progressBarStyle, switched to indeterminate mode whichever
 * constructor builds it.
 */
package com.lanvilor.components.material_widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * An indeterminate circular progress indicator.
 */
public class CircularProgress extends ProgressBar {
    public CircularProgress(Context context) {
        this(context, null);
    }

    public CircularProgress(Context context, AttributeSet attrs) {
        // The one-argument constructor delegates here, so both paths pass this style.
        super(context, attrs, android.R.attr.progressBarStyle);
        setIndeterminate(true);
    }
}
