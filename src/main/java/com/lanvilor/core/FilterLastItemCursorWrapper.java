/*
 * Cursor wrapper that reports one row fewer than the wrapped cursor. Its equality and hash code
 * follow the stored cursor field when that field is set, instead of the wrapper object itself.
 */
package com.lanvilor.core;

import android.database.Cursor;
import android.database.CursorWrapper;

@Deprecated
public class FilterLastItemCursorWrapper extends CursorWrapper {
    private Cursor cursor;

    protected FilterLastItemCursorWrapper() {
        super(null);
    }

    @Override
    public int getCount() {
        return super.getCount() - 1;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof Cursor) {
            return (this.cursor == o);
        } else {
            return super.equals(o);
        }
    }

    @Override
    public int hashCode() {
        return cursor != null ? cursor.hashCode() : super.hashCode();
    }
}
