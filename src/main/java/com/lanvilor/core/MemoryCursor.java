/*
 * Keeps a table of typed columns and rows in memory and serves it through the Android Cursor
 * interface. Columns are declared first, each with a ColumnType. Rows are added with appendRow,
 * which moves onto the new row, and filled with setValue, which converts each value to its
 * column's type and stores it in a RowStore that shares equal values. Reads go through getAs,
 * which converts back to the requested class at the current position. fromCursor and copyRow copy
 * rows from other cursors, taking raw values and column types when the source is or wraps a
 * MemoryCursor. Resolver notification state is kept under one lock and released by close.
 */
package com.lanvilor.core;

import android.content.ContentResolver;
import android.database.CharArrayBuffer;
import android.database.ContentObservable;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.database.CursorWrapper;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.net.Uri;
import android.os.Bundle;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;

public class MemoryCursor implements Cursor {

    // Field type codes 1-4 are Cursor's own; 5 (long), 6 (double), 7 (date), 8 (object) and 9 (cursor) extend them.
    public enum ColumnType {
        INTEGER(Cursor.FIELD_TYPE_INTEGER, Integer.class),
        LONG(5, Long.class),
        FLOAT(Cursor.FIELD_TYPE_FLOAT, Float.class),
        DOUBLE(6, Double.class),
        STRING(Cursor.FIELD_TYPE_STRING, String.class),
        DATE(7, Date.class),
        BLOB(Cursor.FIELD_TYPE_BLOB, byte[].class),
        CURSOR(9, Cursor.class),
        OBJECT(8, Object.class);
        /**
         * Code reported by getType, where 1-4 equal the Cursor constants. LONG, DOUBLE, DATE,
         * OBJECT and CURSOR columns report codes outside the standard Cursor set.
         */
        private int mFieldType;
        /**
         * setValue uses this class to decide whether a value can be stored as is. getAs uses it to
         * pick a ColumnType for a requested class, and there the first match in declaration order
         * wins.
         */
        private Class<?> mClassType;

        ColumnType(int type, Class cls) {
            mFieldType = type;
            mClassType = cls;
        }

        /**
         * Reverse of getFieldType, e.g. 6 gives DOUBLE; any code not listed, including
         * Cursor.FIELD_TYPE_NULL (0), falls to OBJECT.
         */
        static ColumnType getColumnType(int type) {
            ColumnType result;
            switch (type) {
                case Cursor.FIELD_TYPE_INTEGER:
                    result = INTEGER;
                    break;
                case Cursor.FIELD_TYPE_FLOAT:
                    result = FLOAT;
                    break;
                case Cursor.FIELD_TYPE_STRING:
                    result = STRING;
                    break;
                case Cursor.FIELD_TYPE_BLOB:
                    result = BLOB;
                    break;
                case 5:
                    result = LONG;
                    break;
                case 6:
                    result = DOUBLE;
                    break;
                case 7:
                    result = DATE;
                    break;
                case 8:
                    result = OBJECT;
                    break;
                case 9:
                    result = CURSOR;
                    break;
                default:
                    result = OBJECT;
            }
            return result;
        }

        Class<?> getClassType() {
            return mClassType;
        }

        int getFieldType() {
            return mFieldType;
        }
    }

    /**
     * A column name with its ColumnType; both fields are set only by the constructor, so
     * ColumnList can share these instances when copying columns.
     */
    public static class ColumnDef {
        private String name;
        private ColumnType type;

        public ColumnDef(final String cname, final ColumnType ctype) {
            this.name = cname;
            this.type = ctype;
        }

        public String getName() {
            return name;
        }

        public ColumnType getType2() {
            return type;
        }
    }

    /**
     * Registered on the resolver for the notification URI, it forwards changes to the cursor's own
     * content observers. The cursor is held weakly, so the registration alone does not keep it
     * reachable.
     */
    protected static class NotificationObserver extends ContentObserver {
        WeakReference<MemoryCursor> cursorRef;

        public NotificationObserver(final MemoryCursor cursor) {
            // A null Handler means onChange is called directly on the delivering thread instead of
            // being posted to a looper.
            super(null);
            cursorRef = new WeakReference<>(cursor);
        }

        @Override
        public boolean deliverSelfNotifications() {
            // With false, a resolver notifyChange that names this observer as its origin, as
            // notifyChanged(true) does, is not delivered back to it.
            return false;
        }

        @Override
        public void onChange(final boolean selfChange) {
            final MemoryCursor cursor = cursorRef.get();
            if (cursor != null) {
                // Passes false, so an outside change reaches local observers only and is not sent
                // back to the resolver.
                cursor.notifyChanged(false);
            }
        }
    }

    /**
     * Mutable current row index, where -1 is before the first row and getCount() is after the
     * last.
     */
    public static class PositionHolder {
        private int position = -1;

        PositionHolder(final int pos) {
            position = pos;
        }

        public int getPosition2() {
            return position;
        }

        public void setPosition(final int p) {
            this.position = p;
        }
    }

    /**
     * Keeps the ordered column list and a name-to-index map in step: add stores the index before
     * appending, and clear and copyFrom treat both together, so columnIndex maps each name to its
     * position in columnList.
     */
    private static class ColumnList implements Cloneable {
        private ArrayList<ColumnDef> columnList;
        private HashMap<String, Integer> columnIndex;

        ColumnList(final int numColumns) {
            this.columnList = new ArrayList<>(numColumns);
            this.columnIndex = new HashMap<>(numColumns);
        }

        public void add(final ColumnDef cd) {
            // Duplicate names are rejected, so each name maps to exactly one index.
            if (columnIndex.containsKey(cd.getName())) {
                throw new IllegalArgumentException("Column already exists");
            } else {
                columnIndex.put(cd.getName(), columnList.size());
                columnList.add(cd);
            }
        }

        public void clear() {
            columnIndex.clear();
            columnList.clear();
        }

        void copyFrom(final ColumnList other) {
            // New containers are built, so later column changes in either cursor do not reach the
            // other; the ColumnDef objects themselves are shared.
            columnList = new ArrayList<ColumnDef>(other.columnList);
            columnIndex = new HashMap<String, Integer>(other.columnIndex);
        }

        public ColumnDef get(final int column) {
            // An out-of-range index gives null instead of throwing; getColumnName and getType rely
            // on this.
            if (column < 0 || column >= columnList.size()) {
                return null;
            }
            return columnList.get(column);
        }

        public int size() {
            return columnList.size();
        }

        public int indexOf(final String colName) {
            final Integer index = columnIndex.get(colName);
            // -1 signals a missing name, matching what Cursor.getColumnIndex returns.
            return index != null ? index : -1;
        }

        public String[] getNames() {
            final String[] names = new String[columnList.size()];
            for (int i = 0; i < columnList.size(); ++i) {
                names[i] = columnList.get(i).getName();
            }
            return names;
        }
    }

    /**
     * One row's values, sized to the column count when the row is created. get and set lock on the
     * row, so a single read and a single write never interleave.
     */
    private static class Row {
        private final Object[] values;

        public Row(final int numColumns) {
            values = new Object[numColumns];
        }

        public synchronized Object get(final int column) {
            return values[column];
        }

        public synchronized void set(final int column, final Object value) {
            values[column] = value;
        }
    }

    /**
     * Holds the row list and the interning map. The list is guarded by synchronizing on it, and
     * the map is a ConcurrentHashMap.
     */
    private static class RowStore {

        private final ArrayList<Row> rows = new ArrayList<>(64);
        // Equal values are shared through this map so that each is stored once.
        private final ConcurrentHashMap<Object, Object> interned = new ConcurrentHashMap<>(64);

        RowStore() {
        }

        private Row getRow(final int row) {
            synchronized (rows) {
                return rows.get(row);
            }
        }

        public int addRow(final Row row) {
            synchronized (rows) {
                rows.add(row);
                // The new row's index, which appendRow uses to move onto it. It is taken inside
                // the lock, so no other add can change the size in between.
                return rows.size() - 1;
            }
        }

        public void clear() {
            synchronized (rows) {
                rows.clear();
            }
            // Interned values are dropped together with the rows that used them.
            interned.clear();
        }

        public void ensureCapacity(final int capacity) {
            synchronized (rows) {
                rows.ensureCapacity(capacity);
            }
        }

        public int size() {
            synchronized (rows) {
                return rows.size();
            }
        }

        public Object getValue(final int row, final int column) {
            return getRow(row).get(column);
        }

        /**
         * When an equal value was stored before, the earlier instance is stored instead. Equality
         * is the value's own equals: two Long 5 objects share one instance, but two separate byte
         * arrays with the same contents do not, since arrays compare by identity. Nulls skip
         * interning.
         */
        public void setValue(final int row, final int col, Object value) {
            if (value != null) {
                final Object existing = interned.get(value);
                if (existing == null) {
                    interned.put(value, value);
                } else {
                    value = existing;
                }
            }
            getRow(row).set(col, value);
        }
    }

    /**
     * Unwraps CursorWrapper chains recursively to reach a MemoryCursor underneath, and returns
     * null when there is none, e.g. for a database cursor.
     */
    private static MemoryCursor findMemoryCursor(final Cursor values) {
        MemoryCursor memoryCursor = null;
        if (values instanceof MemoryCursor) {
            memoryCursor = (MemoryCursor) values;
        } else if (values instanceof CursorWrapper) {
            final Cursor wrapped = ((CursorWrapper) values).getWrappedCursor();
            if (wrapped != null) {
                memoryCursor = findMemoryCursor(wrapped);
            }
        }
        return memoryCursor;
    }

    /**
     * Numbers are narrowed or widened, other values are parsed from toString(), and LONG and DATE
     * map Date to and from epoch milliseconds. E.g. "42" to INTEGER gives 42, 3.9 to INTEGER gives
     * 3, and a Date to LONG gives its getTime(). A null ctype makes the switch throw inside the
     * try. Like any other failure, including a NumberFormatException from parsing, it surfaces as
     * ClassCastException.
     */
    private Object convertValue(final Object value, final ColumnType ctype) {
        Object result;
        try {
            switch (ctype) {
                case INTEGER:
                    if (value instanceof Number) {
                        result = ((Number) value).intValue();
                    } else {
                        result = Integer.parseInt(value.toString());
                    }
                    break;
                case LONG:
                    if (value instanceof Number) {
                        result = ((Number) value).longValue();
                    } else if (value instanceof Date) {
                        result = ((Date) value).getTime();
                    } else {
                        result = Long.parseLong(value.toString());
                    }
                    break;
                case FLOAT:
                    if (value instanceof Number) {
                        result = ((Number) value).floatValue();
                    } else {
                        result = Float.parseFloat(value.toString());
                    }
                    break;
                case DOUBLE:
                    if (value instanceof Number) {
                        result = ((Number) value).doubleValue();
                    } else {
                        result = Double.parseDouble(value.toString());
                    }
                    break;
                case STRING:
                    result = value.toString();
                    break;
                case DATE:
                    if (value instanceof Number) {
                        result = new Date(((Number) value).longValue());
                    } else if (value instanceof Date) {
                        result = value;
                    } else {
                        // DATE accepts only a Number (epoch milliseconds) or a Date, so a
                        // formatted date String is refused.
                        throw new ClassCastException("from " + value.getClass());
                    }
                    break;
                case BLOB:
                    if (value instanceof byte[]) {
                        result = value;
                    } else {
                        throw new ClassCastException("from " + value.getClass());
                    }
                    break;
                case CURSOR:
                    if (value instanceof Cursor) {
                        result = (Cursor) value;
                    } else {
                        throw new ClassCastException("from " + value.getClass());
                    }
                    break;
                case OBJECT:
                    // OBJECT keeps the value unchanged.
                    result = value;
                    break;
                default:
                    throw new ClassCastException("from " + value.getClass());
            }
        } catch (final Exception ex) {
            // Keeps the original message, so callers see one exception type for any value that
            // cannot be converted.
            throw new ClassCastException(ex.getMessage());
        }
        return result;
    }

    /**
     * Copies column definitions and types from a MemoryCursor found in c; otherwise every column
     * becomes OBJECT, so values keep whatever type the source getter returned. With columnsOnly
     * the copy has no rows. Otherwise all rows are copied in order, and both cursors end at the
     * source's starting index. A source at row 2 of 5 leaves both at 2, and a source at -1 leaves
     * both before the first row.
     */
    public static MemoryCursor fromCursor(final Cursor c, final boolean columnsOnly) {
        final MemoryCursor result = new MemoryCursor();
        final MemoryCursor memoryCursor = findMemoryCursor(c);
        if (memoryCursor != null) {
            result.columns.copyFrom(memoryCursor.columns);
        } else {
            final String[] names = c.getColumnNames();
            for (final String name : names) {
                result.addColumn(name, ColumnType.OBJECT);
            }
        }
        if (!columnsOnly) {
            // Saved because the walk below moves the source. The finally block puts it back even
            // if copying throws.
            final int startPos = c.getPosition();
            try {
                if (c.moveToFirst()) {
                    final int rowCount = c.getCount();
                    // Pre-sizes the row list so it does not grow repeatedly while copying.
                    result.ensureRowCapacity(rowCount);
                    do {
                        result.copyRow(c);
                    } while (c.moveToNext());
                }
                // appendRow left the result on its last row; this aligns it with the source's
                // starting index, clamped by moveToPosition.
                result.moveToPosition(startPos);
            } finally {
                c.moveToPosition(startPos);
            }
        }
        return result;
    }

    private final ColumnList columns = new ColumnList(16);
    private final RowStore rows = new RowStore();
    /**
     * Guards notificationUri, resolver, notificationObserver and observerRegistered, which
     * setNotificationUri, notifyChanged, getNotificationUri and close use.
     */
    private final Object lock = new Object();
    private Uri notificationUri;
    private ContentResolver resolver;
    /**
     * True while notificationObserver is registered with resolver; close resets it after
     * unregistering.
     */
    private boolean observerRegistered;
    private final DataSetObservable dataSetObservable = new DataSetObservable();
    private final ContentObservable contentObservable = new ContentObservable();
    private NotificationObserver notificationObserver;

    /**
     * Never null, because setExtras maps null back to Bundle.EMPTY.
     */
    private Bundle extras = Bundle.EMPTY;

    /**
     * Starts at -1, before the first row.
     */
    private final PositionHolder position = new MemoryCursor.PositionHolder(-1);

    /**
     * Set by close; isClosed also returns true when there are no columns.
     */
    protected boolean closed;

    /**
     * Returns the current row index, or throws CursorIndexOutOfBoundsException before the first
     * row or after the last, including on an empty cursor. Every read and write therefore needs a
     * prior move onto a row.
     */
    protected int validPosition() {
        final int result = getPosition();
        if (result >= 0 && result < getCount()) {
            return result;
        }
        throw new CursorIndexOutOfBoundsException(position.getPosition2(), getCount());
    }

    /**
     * A value already of colClass is returned as is. Otherwise the first ColumnType whose class
     * fits colClass converts it: a stored Long 7 read as String gives "7", and "2.5" read as
     * Double gives 2.5. Null stays null, and the numeric getters turn it into 0. A class that no
     * ColumnType fits ends in ClassCastException from convertValue.
     */
    public <T> T getAs(final int index, final Class<?> colClass) {
        checkColumnIndex(index);
        final Object value = rows.getValue(validPosition(), index);
        Object result = null;
        if (value != null) {
            if (colClass.isAssignableFrom(value.getClass())) {
                result = value;
            } else {
                ColumnType ctype = null;
                for (final ColumnType ct : ColumnType.values()) {
                    if (colClass.isAssignableFrom(ct.getClassType())) {
                        ctype = ct;
                        break;
                    }
                }
                result = convertValue(value, ctype);
            }
        }
        // Unchecked cast: if the caller's T differs from colClass, the assignment at the call site
        // throws.
        return (T) result;
    }

    /**
     * Adds an empty row as wide as the current column list and makes it current, so the following
     * setValue calls fill it.
     */
    public void appendRow() {
        final Row newRow = new Row(getColumnCount());
        moveToPosition(rows.addRow(newRow));
    }

    /**
     * Dispatches to this cursor's content observers. When selfChange is true and a URI is set, it
     * also notifies the resolver, naming notificationObserver as the origin so that observer is
     * not called back.
     */
    protected void notifyChanged(final boolean selfChange) {
        synchronized (lock) {
            contentObservable.dispatchChange(selfChange);
            if (notificationUri != null && selfChange) {
                resolver.notifyChange(notificationUri, notificationObserver);
            }
        }
    }

    /**
     * Writes to the current row. A value already of the column's class is kept; others go through
     * convertValue, so "12" in an INTEGER column is stored as Integer 12, and anything in an
     * OBJECT column is kept. Null is stored as null. Throws if the cursor is not on a row or the
     * conversion fails.
     */
    public void setValue(final int column, final Object value) {
        checkColumnIndex(column);
        final RowStore store = rows;
        final int row = validPosition();
        Object cvalue = null;
        if (value != null) {
            ColumnDef cd = columns.get(column);
            if (cd == null) {
                throw new IllegalArgumentException("Illegal column index: " + column);
            } else {
                final Class<?> colClass = cd.getType2().getClassType();
                if (colClass.isAssignableFrom(value.getClass())) {
                    cvalue = colClass.cast(value);
                } else {
                    cvalue = convertValue(value, cd.getType2());
                }
            }
        }
        store.setValue(row, column, cvalue);
    }

    /**
     * Columns can be added only while there are no rows, because each Row array is sized to the
     * column count when the row is appended.
     */
    public void addColumn(final ColumnDef col) {
        if (getCount() > 0) {
            throw new IllegalStateException("cursor has data");
        }
        columns.add(col);
    }

    /**
     * Unregisters from the resolver, drops all content observers, moves before the first row and
     * discards rows and columns. Afterwards getCount() is 0 and isClosed() is true.
     */
    @Override
    public void close() {
        synchronized (lock) {
            if (notificationObserver != null && observerRegistered) {
                resolver.unregisterContentObserver(notificationObserver);
                observerRegistered = false;
            }
        }
        contentObservable.unregisterAll();
        position.setPosition(-1);
        closed = true;
        rows.clear();
        columns.clear();
    }

    /**
     * Reuses buf.data when it is large enough and allocates a new array otherwise. A null value
     * sets sizeCopied to 0 and leaves the data untouched.
     */
    @Override
    public void copyStringToBuffer(final int columnIndex, final CharArrayBuffer buf) {
        final String str = getString(columnIndex);
        if (str != null) {
            final char[] data = buf.data;
            if (data == null || data.length < str.length()) {
                buf.data = str.toCharArray();
            } else {
                str.getChars(0, str.length(), data, 0);
            }
            buf.sizeCopied = str.length();
        } else {
            buf.sizeCopied = 0;
        }
    }

    @Override
    public void deactivate() {
        // nothing to do
    }

    /**
     * When the object is finalized, releases a resolver registration that is still active and
     * closes the cursor if close was never called.
     */
    @Override
    protected void finalize() throws Throwable {
        if (notificationObserver != null && observerRegistered) {
            resolver.unregisterContentObserver(notificationObserver);
        }
        if (!closed) {
            close();
        }
        super.finalize();
    }

    @Override
    public byte[] getBlob(final int index) {
        return getAs(index, byte[].class);
    }

    @Override
    public int getColumnCount() {
        return columns.size();
    }

    @Override
    public int getColumnIndex(final String colName) {
        // Returns -1 for an unknown name; the HashMap lookup is exact and case-sensitive.
        return columns.indexOf(colName);
    }

    @Override
    public int getColumnIndexOrThrow(final String colName) {
        final int result = getColumnIndex(colName);
        if (result < 0) {
            throw new IllegalArgumentException("column '" + colName + "' does not exist");
        }
        return result;
    }

    @Override
    public String getColumnName(final int index) {
        final ColumnDef cd = columns.get(index);
        return cd != null ? cd.getName() : null;
    }

    @Override
    public String[] getColumnNames() {
        return columns.getNames();
    }

    @Override
    public int getCount() {
        return rows.size();
    }

    @Override
    public double getDouble(final int index) {
        // A null value reads as 0.0, and the other numeric getters likewise give 0.
        final Double value = getAs(index, Double.class);
        return value != null ? value : 0.0;
    }

    @Override
    public Bundle getExtras() {
        return extras;
    }

    @Override
    public float getFloat(final int index) {
        final Float value = getAs(index, Float.class);
        return value != null ? value : 0f;
    }

    @Override
    public int getInt(final int index) {
        final Integer value = getAs(index, Integer.class);
        return value != null ? value : 0;
    }

    @Override
    public long getLong(final int index) {
        final Long value = getAs(index, Long.class);
        return value != null ? value : 0L;
    }

    @Override
    public Uri getNotificationUri() {
        synchronized (lock) {
            return notificationUri;
        }
    }

    @Override
    public boolean getWantsAllOnMoveCalls() {
        return false;
    }

    @Override
    public int getPosition() {
        return position.getPosition2();
    }

    @Override
    public short getShort(final int index) {
        // Reads through Integer and keeps the low 16 bits, e.g. 70000 becomes 4464.
        final Integer value = getAs(index, Integer.class);
        return value != null ? value.shortValue() : 0;
    }

    @Override
    public String getString(final int index) {
        return getAs(index, String.class);
    }

    /**
     * Reports the column's declared type, not that of the current value, so a null in a STRING
     * column still gives FIELD_TYPE_STRING, and the extended codes 5-9 can be returned. An
     * out-of-range index throws IllegalArgumentException.
     */
    @Override
    public int getType(final int index) {
        final ColumnDef cd = columns.get(index);
        int result;
        if (cd != null) {
            result = cd.getType2().getFieldType();
        } else {
            checkColumnIndex(index);
            result = FIELD_TYPE_NULL;
        }
        return result;
    }

    /**
     * An empty cursor counts as after the last row whatever the position; isBeforeFirst treats it
     * the same way.
     */
    @Override
    public boolean isAfterLast() {
        final int count = getCount();
        return getPosition() == count || count == 0;
    }

    @Override
    public boolean isBeforeFirst() {
        return getPosition() == -1 || getCount() == 0;
    }

    /**
     * A cursor with no columns yet also counts as closed.
     */
    @Override
    public boolean isClosed() {
        return closed || columns.size() == 0;
    }

    @Override
    public boolean isFirst() {
        return getPosition() == 0;
    }

    @Override
    public boolean isLast() {
        // The position >= 0 test matters when the cursor is empty: there -1 equals count - 1, and
        // without the test the empty cursor would count as on its last row.
        final int position = getPosition();
        return position >= 0 && position == getCount() - 1;
    }

    /**
     * Object.class matches any stored value, so no conversion happens; like the other getters, it
     * throws when not on a row.
     */
    @Override
    public boolean isNull(final int index) {
        return getAs(index, Object.class) == null;
    }

    /**
     * Same rule as addColumn(ColumnDef); a duplicate name throws IllegalArgumentException from
     * ColumnList.
     */
    public void addColumn(final String cname, final ColumnType ctype) {
        final ColumnDef cd = new ColumnDef(cname, ctype);
        if (getCount() > 0) {
            throw new IllegalStateException("cursor has data");
        }
        columns.add(cd);
    }

    protected void checkColumnIndex(final int index) {
        if (index < 0 || index >= getColumnCount()) {
            throw new IllegalArgumentException("column with index " + index + " does not exist");
        }
    }

    /**
     * Relative move; targets outside the rows are clamped to -1 or getCount() and return false.
     */
    @Override
    public boolean move(final int offset) {
        return moveToPosition(getPosition() + offset);
    }

    @Override
    public boolean moveToFirst() {
        if (getCount() > 0) {
            return moveToPosition(0);
        }
        // On an empty cursor this sets the position to -1 and returns false.
        return moveToPosition(-1);
    }

    @Override
    public boolean moveToLast() {
        if (getCount() > 0) {
            return moveToPosition(getCount() - 1);
        }
        // On an empty cursor moveToPosition(0) sets the position to 0, which equals the count, and
        // returns false.
        return moveToPosition(0);
    }

    @Override
    public boolean moveToNext() {
        return moveToPosition(getPosition() + 1);
    }

    /**
     * Clamps an out-of-range target to one step outside the rows and returns false. With 3 rows, 5
     * gives position 3 and -4 gives -1; only 0 to count-1 returns true.
     */
    @Override
    public boolean moveToPosition(final int position) {
        final int count = getCount();
        if (position >= count) {
            this.position.setPosition(count);
            return false;
        }
        if (position < 0) {
            this.position.setPosition(-1);
            return false;
        }

        this.position.setPosition(position);
        return true;
    }

    @Override
    public boolean moveToPrevious() {
        return moveToPosition(getPosition() - 1);
    }

    /**
     * Appends a copy of the source's current row, and does nothing if the source is not on a row.
     * From a MemoryCursor, raw values are copied by index without conversion, so target column i
     * receives source column i whatever the names. Otherwise columns are matched by name and read
     * using the source's reported type; target columns the source lacks stay null.
     */
    public void copyRow(final Cursor values) {
        if (values.isAfterLast() || values.isBeforeFirst()) {
            return;
        }
        appendRow();
        final MemoryCursor mc = findMemoryCursor(values);
        if (mc != null) {
            final int srcRow = mc.validPosition();
            final Row srcData = mc.rows.getRow(srcRow);
            final int targetRow = validPosition();
            final int colCount = getColumnCount();
            for (int i = 0; i < colCount; ++i) {
                // Goes through RowStore.setValue, so copied values are interned in this cursor's
                // store as well.
                rows.setValue(targetRow, i, srcData.get(i));
            }
        } else {
            for (int i = 0; i < getColumnCount(); ++i) {
                final String cname = getColumnName(i);
                final int newIndex = values.getColumnIndex(cname);
                if (newIndex >= 0) {
                    // Type 8 makes copyValue choose the getter from the source's own getType.
                    copyValue(values, newIndex, 8, i);
                }
            }
        }
    }

    /**
     * Data lives only in memory, so there is nothing to reload.
     */
    @Override
    public boolean requery() {
        return false;
    }

    @Override
    public void registerContentObserver(final ContentObserver observer) {
        contentObservable.registerObserver(observer);
    }

    @Override
    public void registerDataSetObserver(final DataSetObserver observer) {
        dataSetObservable.registerObserver(observer);
    }

    @Override
    public Bundle respond(final Bundle extras) {
        return Bundle.EMPTY;
    }

    @Override
    public void setExtras(final Bundle extras) {
        this.extras = extras == null ? Bundle.EMPTY : extras;
    }

    /**
     * Replaces any earlier observer with a new one registered on cr for uri and its descendants.
     * Later changes there reach this cursor's content observers through NotificationObserver.
     */
    @Override
    public void setNotificationUri(final ContentResolver cr, final Uri uri) {
        synchronized (lock) {
            notificationUri = uri;
            resolver = cr;
            if (notificationObserver != null) {
                cr.unregisterContentObserver(notificationObserver);
            }
            notificationObserver = new NotificationObserver(this);
            resolver.registerContentObserver(notificationUri, true, notificationObserver);
            observerRegistered = true;
        }
    }

    @Override
    public void unregisterContentObserver(final ContentObserver observer) {
        // After close, unregisterAll has already emptied the observable, so the call is skipped.
        if (!closed) {
            contentObservable.unregisterObserver(observer);
        }
    }

    @Override
    public void unregisterDataSetObserver(final DataSetObserver observer) {
        dataSetObservable.unregisterObserver(observer);
    }

    // The type is one of ColumnType's field type codes; 8 (object) takes the source cursor's own type.
    protected void copyValue(final Cursor srcCursor, final int srcIndex, final int type, final int targetIndex) {
        switch (type) {
            // Integers and floats are read with the wide getters (long, double), and setValue then
            // narrows them to the target column's type.
            case FIELD_TYPE_INTEGER:
                setValue(targetIndex, srcCursor.getLong(srcIndex));
                break;
            case FIELD_TYPE_FLOAT:
                setValue(targetIndex, srcCursor.getDouble(srcIndex));
                break;
            case FIELD_TYPE_STRING:
                setValue(targetIndex, srcCursor.getString(srcIndex));
                break;
            case FIELD_TYPE_BLOB:
                setValue(targetIndex, srcCursor.getBlob(srcIndex));
                break;
            case 5:
                setValue(targetIndex, srcCursor.getLong(srcIndex));
                break;
            case 6:
                setValue(targetIndex, srcCursor.getDouble(srcIndex));
                break;
            case 7:
                // Dates are read as epoch milliseconds, and setValue turns them into a Date for
                // DATE columns.
                setValue(targetIndex, srcCursor.getLong(srcIndex));
                break;
            case 8: {
                // A standard cursor reports 0 for a null value, which matches no case, so the
                // target stays null. A source reporting 8 again is read as a String rather than
                // passed back into this case.
                final int t = srcCursor.getType(srcIndex);
                if (t != 8) {
                    copyValue(srcCursor, srcIndex, t, targetIndex);
                } else {
                    setValue(targetIndex, srcCursor.getString(srcIndex));
                }
            }
                break;
            case 9: {
                // Only a MemoryCursor passed directly is read here; any other source leaves the
                // target unchanged.
                if (srcCursor instanceof MemoryCursor) {
                    setValue(targetIndex, ((MemoryCursor) srcCursor).getAs(srcIndex, MemoryCursor.class));
                }
            }
                break;
        }

    }

    /**
     * Only reserves list capacity for the expected number of rows; no rows are added.
     */
    public void ensureRowCapacity(final int capacity) {
        rows.ensureCapacity(capacity);
    }

}
