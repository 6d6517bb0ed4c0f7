package com.lanvilor.views;

import androidx.viewpager.widget.ViewPager;

/**
 * Page listener that ignores every event. Shared instance; the private constructor keeps INSTANCE the only one.
 */
public final class EmptyPageListener implements ViewPager.OnPageChangeListener {
    public static final EmptyPageListener INSTANCE = new EmptyPageListener();

    private EmptyPageListener() {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
