/*
 * Mutable per-page record of a bitmap, page number and validity flag, starting invalid with no
 * bitmap.
 */
package com.lanvilor.reader.djvu;

import android.graphics.Bitmap;

public class DjvuPageInfo {
    Bitmap bitmap;
    int number;
    boolean valid = false;

    public DjvuPageInfo(int pageNumber)   {
        number = pageNumber;
        valid  = false;
        bitmap = null;
    }
}
