/*
 * Orders CursorDateGrouper.DatedItem objects by descending day, then by descending item.key when
 * days are equal. The shared INSTANCE is the only instance because the constructor is private, and
 * arguments of any other type throw ClassCastException.
 */
package com.lanvilor.provider;

import java.util.Comparator;

public final class GroupComparator implements Comparator {

    public final static GroupComparator INSTANCE = new GroupComparator();

    private GroupComparator() {
    }

    @Override
    public final int compare(Object a, Object b) {
        final CursorDateGrouper.DatedItem aPrm = (CursorDateGrouper.DatedItem) a;
        final CursorDateGrouper.DatedItem bPrm = (CursorDateGrouper.DatedItem) b;

        final int compareByDate = bPrm.day.compareTo(aPrm.day);

        return compareByDate == 0 ? bPrm.item.key.compareTo(aPrm.item.key) : compareByDate;
    }
}
