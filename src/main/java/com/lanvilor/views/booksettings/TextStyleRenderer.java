/*
 * Declares one method that receives an ImageView together with a Bitmap.
 */
package com.lanvilor.views.booksettings;

import android.graphics.Bitmap;
import android.widget.ImageView;

public interface TextStyleRenderer {

    void updateTextStyle(ImageView imageView, Bitmap bitmap);
}
