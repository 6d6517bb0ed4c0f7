// Stand-in for the MuPDF Android demo's com.artifex.mupdfdemo.TextWord: one word of page text
// and its box, in page coordinates.
package com.artifex.mupdfdemo;

import android.graphics.RectF;

public class TextWord extends RectF {
    public String w = "";
}
