/*
 * Holds data for one page: its number, fixed at construction, plus mutable auto-crop margins and
 * size.
 */
package com.lanvilor.reader.djvu;

public class PageInfo {
    public PageInfo(int pageNum) {
        pageNum0 = pageNum;
    }

    public final int pageNum0;
    public AutoCropMargins autoCrop;
    public int width;
    public int height;
}
