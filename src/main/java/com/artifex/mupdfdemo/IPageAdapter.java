package com.artifex.mupdfdemo;

/**
 * A page adapter that holds bitmaps shared by its page views.
 */
public interface IPageAdapter {
    void releaseBitmaps();
}
