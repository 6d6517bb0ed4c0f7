package com.lanvilor.provider;

import com.lanvilor.core.ContentsCursor;
import com.lanvilor.core.CursorWrapperEx;

import java.util.concurrent.Callable;

/**
 * Builds date groups from a cursor of items merged with the media items.
 */
public final class CursorItemsCallable implements Callable<CursorWrapperEx> {

    private final ContentsCursor cursor;

    public CursorItemsCallable(ContentsCursor cursor) {
        this.cursor = cursor;
    }

    @Override
    public CursorWrapperEx call() {
        return CursorDateGrouper.buildGroupedCursor(cursor);
    }
}
