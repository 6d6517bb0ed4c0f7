/*
 * Orders SourceIdKey values by ascending rank through one shared instance; the private constructor
 * keeps INSTANCE the only one.
 */
package com.lanvilor.core;

import com.lanvilor.client.SourceIdKey;

import java.util.Comparator;

public final class ItemComparator implements Comparator<SourceIdKey> {

    public static final ItemComparator INSTANCE = new ItemComparator();

    @Override
    public final int compare(SourceIdKey a, SourceIdKey b) {
        int ZERO_VALUE = NewGroupedContentsCursor.ZERO_VALUE;
        return a.getRank() - b.getRank();
    }

    private ItemComparator() {
        super();
    }
}
