/*
 * Base layout for an upload row, holding the cancel, refresh and skip image views that
 * UploadItemView_ fills in after inflation.
 */
package com.lanvilor.upload;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

@Deprecated
public class UploadItemView extends RelativeLayout {

    /**
     * Null until onViewChanged runs, and stays null if the layout has no view with the matching
     * id.
     */
    ImageView cancelImage;

    ImageView refreshImage;

    ImageView skipImage;

    public UploadItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UploadItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
