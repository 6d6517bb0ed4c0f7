/*
 * Orders CursorDateGrouper.PositionedKey objects by descending day, then by descending key when
 * days are equal. SortedCursorTask uses the single shared INSTANCE, and arguments of any other
 * type throw ClassCastException.
 */
package com.lanvilor.provider;

import java.util.Comparator;

public final class RecordDateComparator implements Comparator {

    public final static RecordDateComparator INSTANCE = new RecordDateComparator();

    private RecordDateComparator() {
    }

    @Override
    public final int compare(Object a, Object b) {
        final CursorDateGrouper.PositionedKey aPrm = (CursorDateGrouper.PositionedKey) a;
        final CursorDateGrouper.PositionedKey bPrm = (CursorDateGrouper.PositionedKey) b;

        final int compareByDate = bPrm.day.compareTo(aPrm.day);

        return compareByDate == 0 ? bPrm.key.compareTo(aPrm.key) : compareByDate;
    }
}
