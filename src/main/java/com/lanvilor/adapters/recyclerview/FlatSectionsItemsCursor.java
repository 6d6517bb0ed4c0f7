/*
 * Presents all items of a SectionController as one flat cursor. The position lives in
 * currentPosition and is checked by the controller's moveToPosition. Every column read first
 * reapplies that position, then reads from the cursor that sections.getItemsCursor returns for the
 * controller's cursor. Observer, extras and notification calls go straight to the controller's
 * cursor. close and deactivate do nothing, so this wrapper never closes the data. A section change
 * re-syncs the position through the listener registered in the constructor.
 */
package com.lanvilor.adapters.recyclerview;

import android.content.ContentResolver;
import android.database.CharArrayBuffer;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import com.lanvilor.core.CursorWrapperEx;

public class FlatSectionsItemsCursor extends CursorWrapperEx {

    private final SectionController sections;

    /**
     * -1 means before the first row; a failed move at or past the end stores the item count
     * instead.
     */
    private int currentPosition = -1;

    public FlatSectionsItemsCursor(SectionController sections) {
        // No cursor is wrapped directly; getWrappedCursor resolves one on each call.
        super(null);
        this.sections = sections;

        final FlatSectionsItemsCursor flatCursor = this;
        // After a section change the stored position is reapplied. If it is no longer valid, the
        // position becomes -1, or the count when it lies past the end.
        sections.register(this, new SectionController.SectionChangeListener() {
            @Override
            public void onChanged() {
                flatCursor.syncPosition();
            }
        });
    }

    private CursorWrapperEx getCurrentCursor() {
        // Reapplying the position on every read means each read sees the row at currentPosition as
        // the controller resolves it.
        syncPosition();
        return sections.getItemsCursor(sections.getCursor());
    }

    private void syncPosition() {
        moveToPosition(getPosition());
    }

    @Override
    public synchronized boolean moveToPosition(int position) {
        // The controller decides whether a position is valid; this class never checks the range
        // itself.
        boolean canMoveToPosition = sections.moveToPosition(position);

        if (canMoveToPosition) {
            currentPosition = position;
        } else {
            // Example with 10 items: moveToPosition(12) fails and stores 10, so isAfterLast is
            // true, while moveToPosition(-2) stores -1. A refused position inside 0..9 also stores
            // -1.
            currentPosition = position >= getCount() ? getCount() : -1;
        }

        return canMoveToPosition;
    }

    @Override
    public Cursor getWrappedCursor() {
        return getCurrentCursor();
    }

    @Override
    public void close() {
        // ничего не делать
    }

    @Override
    public boolean isClosed() {
        // Reports closed when the controller has no cursor, although close here never closes
        // anything.
        return sections.getCursor() == null || sections.getCursor().isClosed();
    }

    @Override
    public int getCount() {
        return sections.getItemsCount();
    }

    @Override
    @Deprecated
    public void deactivate() {
        // ничего не делать
    }

    @Override
    public boolean moveToFirst() {
        return moveToPosition(0);
    }

    @Override
    public int getColumnCount() {
        return getCurrentCursor().getColumnCount();
    }

    @Override
    public int getColumnIndex(String columnName) {
        return getCurrentCursor().getColumnIndex(columnName);
    }

    @Override
    public int getColumnIndexOrThrow(String columnName) {
        return getCurrentCursor().getColumnIndexOrThrow(columnName);
    }

    @Override
    public String getColumnName(int columnIndex) {
        return getCurrentCursor().getColumnName(columnIndex);
    }

    @Override
    public String[] getColumnNames() {
        CursorWrapperEx cursor = sections.getCursor();

        if (cursor == null) {
            throw new IllegalStateException("Cursor is null");
        }

        // If the controller's cursor is not on a valid row, the first row is tried. When that also
        // fails, the result is an empty array rather than an error.
        if (cursor.isValidCursorState() || moveToFirst()) {
            return getCurrentCursor().getColumnNames();
        }

        return new String[0];
    }

    @Override
    public double getDouble(int columnIndex) {
        return getCurrentCursor().getDouble(columnIndex);
    }

    @Override
    public void setExtras(Bundle extras) {
        // Cursor.setExtras exists only from API 23, so older devices ignore the call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            sections.getCursor().setExtras(extras);
        }
    }

    @Override
    public Bundle getExtras() {
        return sections.getCursor().getExtras();
    }

    @Override
    public float getFloat(int columnIndex) {
        return getCurrentCursor().getFloat(columnIndex);
    }

    @Override
    public int getInt(int columnIndex) {
        return getCurrentCursor().getInt(columnIndex);
    }

    @Override
    public long getLong(int columnIndex) {
        return getCurrentCursor().getLong(columnIndex);
    }

    @Override
    public short getShort(int columnIndex) {
        return getCurrentCursor().getShort(columnIndex);
    }

    @Override
    public String getString(int columnIndex) {
        return getCurrentCursor().getString(columnIndex);
    }

    @Override
    public void copyStringToBuffer(int columnIndex, CharArrayBuffer buffer) {
        getCurrentCursor().copyStringToBuffer(columnIndex, buffer);
    }

    @Override
    public byte[] getBlob(int columnIndex) {
        return getCurrentCursor().getBlob(columnIndex);
    }

    @Override
    public boolean getWantsAllOnMoveCalls() {
        return getCurrentCursor().getWantsAllOnMoveCalls();
    }

    @Override
    public boolean isAfterLast() {
        // Based only on currentPosition. Failed moves past the end set it to the count.
        return getPosition() >= getCount();
    }

    @Override
    public boolean isBeforeFirst() {
        return getPosition() < 0;
    }

    @Override
    public boolean isFirst() {
        return getPosition() == 0;
    }

    @Override
    public boolean isLast() {
        // With 0 items the count minus one is -1, so a cursor before the first row also counts as
        // last.
        return getPosition() == getCount() - 1;
    }

    @Override
    public int getType(int columnIndex) {
        return getCurrentCursor().getType(columnIndex);
    }

    @Override
    public boolean isNull(int columnIndex) {
        return getCurrentCursor().isNull(columnIndex);
    }

    @Override
    public boolean moveToLast() {
        return moveToPosition(getCount() - 1);
    }

    @Override
    public boolean move(int offset) {
        // Relative moves go through moveToPosition, so a failed move also updates currentPosition
        // as described there.
        return moveToPosition(getPosition() + offset);
    }

    @Override
    public boolean moveToNext() {
        return moveToPosition(getPosition() + 1);
    }

    @Override
    public int getPosition() {
        return currentPosition;
    }

    @Override
    public boolean moveToPrevious() {
        return moveToPosition(getPosition() - 1);
    }

    @Override
    public void registerContentObserver(ContentObserver observer) {
        sections.getCursor().registerContentObserver(observer);
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        sections.getCursor().registerDataSetObserver(observer);
    }

    @Override
    @Deprecated
    public boolean requery() {
        return sections.getCursor().requery();
    }

    @Override
    public Bundle respond(Bundle extras) {
        return sections.getCursor().respond(extras);
    }

    @Override
    public void setNotificationUri(ContentResolver cr, Uri uri) {
        sections.getCursor().setNotificationUri(cr, uri);
    }

    @Override
    public Uri getNotificationUri() {
        // Taken from the controller cursor's getContentsUri, not from its getNotificationUri.
        return sections.getCursor().getContentsUri();
    }

    @Override
    public void unregisterContentObserver(ContentObserver observer) {
        sections.getCursor().unregisterContentObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        sections.getCursor().unregisterDataSetObserver(observer);
    }
}
