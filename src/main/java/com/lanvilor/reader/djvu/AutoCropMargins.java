/*
 * Plain mutable holder of four integer edge values: top, left, right and bottom.
 */
package com.lanvilor.reader.djvu;

public class AutoCropMargins {
    public int top, left, right, bottom;
}
