// Stand-in for the MuPDF Android demo's com.artifex.mupdfdemo.LinkInfo: a link's area on a page,
// in page coordinates.
package com.artifex.mupdfdemo;

import android.graphics.RectF;

public class LinkInfo {
    public final RectF rect;

    public LinkInfo(float left, float top, float right, float bottom) {
        rect = new RectF(left, top, right, bottom);
    }
}
