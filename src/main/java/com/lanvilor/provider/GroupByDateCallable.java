/*
 * Callable that builds the date-grouped cursor for the given contents cursor when called.
 */
package com.lanvilor.provider;

import com.lanvilor.core.ContentsCursor;

import java.util.concurrent.Callable;

public final class GroupByDateCallable implements Callable {

    public final ContentsCursor cursor;

    public GroupByDateCallable(ContentsCursor cursor) {
        this.cursor = cursor;
    }

    @Override
    public final Object call() {
        return CursorDateGrouper.buildGroupedCursor(cursor);
    }
}
