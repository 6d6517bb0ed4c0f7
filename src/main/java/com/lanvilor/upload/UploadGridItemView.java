/*
 * Deprecated RelativeLayout subclass with no behavior of its own; both constructors pass their
 * arguments straight to the superclass.
 */
package com.lanvilor.upload;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

@Deprecated
public class UploadGridItemView extends RelativeLayout {

    public UploadGridItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UploadGridItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
