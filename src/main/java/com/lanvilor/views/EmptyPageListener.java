package com.lanvilor.views;

import androidx.viewpager.widget.ViewPager;

/**
 * Shared instance; the private constructor keeps INSTANCE the only one.
 */
public final class EmptyPageListener implements ViewPager.i_2 {
    public static final EmptyPageListener INSTANCE = new EmptyPageListener();

    private EmptyPageListener() {
    }
}
