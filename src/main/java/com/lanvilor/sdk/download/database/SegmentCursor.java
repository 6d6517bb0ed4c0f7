/*
 * Wrapper type for cursors over segment rows. It passes every call to the wrapped cursor.
 */
package com.lanvilor.sdk.download.database;

import android.database.Cursor;

public class SegmentCursor extends CursorWrapperEx {

    public SegmentCursor(Cursor cursor) {
        super(cursor);
    }

}
