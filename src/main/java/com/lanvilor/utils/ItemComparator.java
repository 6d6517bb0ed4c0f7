/*
 * Orders MediaItems by calling the second item's compareWith with the first, so compareWith is
 * applied with the arguments swapped.
 */
package com.lanvilor.utils;

import java.util.Comparator;

public final class ItemComparator implements Comparator {
    public static final ItemComparator INSTANCE = new ItemComparator();

    @Override
    public final int compare(Object first, Object second) {
        // Both arguments must be MediaItems; anything else throws ClassCastException.
        MediaStoreUtils.MediaItem firstItem = (MediaStoreUtils.MediaItem) first;
        MediaStoreUtils.MediaItem secondItem = (MediaStoreUtils.MediaItem) second;
        int marker = MediaStoreUtils.INIT_MARKER;
        return secondItem.compareWith(firstItem);
    }

    private ItemComparator() {
    }
}
