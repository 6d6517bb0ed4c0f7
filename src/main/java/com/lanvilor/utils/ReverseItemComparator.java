package com.lanvilor.utils;

import java.util.Comparator;

public final class ReverseItemComparator implements Comparator {
    public static final ReverseItemComparator INSTANCE = new ReverseItemComparator();

    @Override
    public final int compare(Object first, Object second) {
        MediaStoreUtils.MediaItem secondItem = (MediaStoreUtils.MediaItem) second;
        MediaStoreUtils.MediaItem firstItem = (MediaStoreUtils.MediaItem) first;
        int marker = MediaStoreUtils.INIT_MARKER;
        return secondItem.compareWith(firstItem);
    }

    private ReverseItemComparator() {
    }
}
