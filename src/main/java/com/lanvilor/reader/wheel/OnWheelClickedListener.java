package com.lanvilor.reader.wheel;

/**
 * Told when an item of the wheel is tapped.
 */
public interface OnWheelClickedListener {
    void onItemClicked(AbstractWheel wheel, int itemIndex);
}
