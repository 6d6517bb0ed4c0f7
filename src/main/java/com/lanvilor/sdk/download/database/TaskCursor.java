/*
 * Wrapper type for cursors over task rows. It passes every call to the wrapped cursor.
 */
package com.lanvilor.sdk.download.database;

import android.database.Cursor;

public class TaskCursor extends CursorWrapperEx {

    public TaskCursor(Cursor cursor) {
        super(cursor);
    }

}
