/*
 * Filters forward movement of a wrapped cursor by checking each row's source id and file flag
 * against SelectedItems.
 */
package com.lanvilor.logic;

import com.lanvilor.SelectedItems;
import com.lanvilor.core.ContentsCursor;

/**
 * Cursor that only visits rows contained in the given selection.
 */
@Deprecated
public class SelectedContentsCursor extends ContentsCursor {
    private final SelectedItems selectedItems;

    protected SelectedContentsCursor(final ContentsCursor cursor,
                                     final SelectedItems items) {
        super(cursor);
        selectedItems = items;
    }

    @Override
    public boolean moveToFirst() {
        // If the first row is not selected, this falls through to the filtered moveToNext. For
        // example, with rows A, B, C and only B selected, it lands on B and returns true.
        return super.moveToFirst()
                && (selectedItems.contains(getSourceId(), isFile())
                || moveToNext());
    }

    @Override
    public boolean moveToNext() {
        while (super.moveToNext()) {
            if (selectedItems.contains(getSourceId(), isFile())) {
                return true;
            }
        }
        return false;
    }
}
