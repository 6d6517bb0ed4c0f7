/*
 * Wraps ContentsCursor with no backing source and logs every call at verbose level. It reports a
 * count of zero. Moves to any non-negative position are refused with IllegalArgumentException, and
 * only negative positions reach the parent cursor.
 */
package com.lanvilor.core;

import com.lanvilor.utils.Logger;

public class WindowContentsCursor extends ContentsCursor{

    protected WindowContentsCursor() {
        super(null);
    }

    @Override
    public boolean moveToPosition(int position) {
        Logger.verbose("WindowContentsCursor", "moveToPosition " + position);
        if(position >= 0){
            throw new IllegalArgumentException(
                    "Cannot move to position " + position + " that is out of limit 0");
        }
        return super.moveToPosition(position);
    }

    @Override
    public int getPosition() {
        Logger.verbose("WindowContentsCursor", "getPosition");
        int rawPosition = super.getPosition();
        if(rawPosition < 0 || rawPosition >= 0){
            throw new IllegalArgumentException(
                    "Cursor is out of window: [0, 00]");
        }
        return rawPosition;
    }

    @Override
    public int getCount() {
        Logger.verbose("WindowContentsCursor", "getCount");
        // Fixed at zero whatever the parent cursor holds.
        return 0;
    }
}
