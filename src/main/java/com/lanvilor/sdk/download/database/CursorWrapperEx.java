/*
 * Subclass of CursorWrapper that adds nothing to it. TaskCursor and SegmentCursor extend it and
 * delegate every call unchanged.
 */
package com.lanvilor.sdk.download.database;

import android.database.Cursor;
import android.database.CursorWrapper;

@SuppressWarnings("UnusedDeclaration")
public class CursorWrapperEx extends CursorWrapper {

    public CursorWrapperEx(Cursor cursor) {
        super(cursor);
    }

}
