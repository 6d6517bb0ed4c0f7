/*
 * Wraps a Cursor and forwards nearly every call to the wrapped one. It adds column lookups by name
 * with defaults, an optional cached name-to-index map, a leak warning on finalization, and a map
 * of extra SourceMarker objects keyed by string. The extra-object map is shared across a chain of
 * nested wrappers: on first use, each wrapper borrows the map owned by the innermost
 * CursorWrapperEx in the chain, so an object set through one wrapper is seen through the others.
 * Movement calls return false once the cursor is closed instead of reaching the wrapped cursor.
 */
package com.lanvilor.core;

import android.content.ContentResolver;
import android.database.AbstractCursor;
import android.database.CharArrayBuffer;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.database.DataSetObserver;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.lanvilor.client.SourceMarker;
import com.lanvilor.sdk.wrapper.utils.PackageUtils;

import java.lang.reflect.Field;
import java.util.HashMap;

public class CursorWrapperEx extends CursorWrapper
{
	private static final String LEAK_CREATED_AND_NOT_CLOSED = "Cursor created and never closed";
	private static final String TAG = "ContentsCursorEx";
	/**
	 * Created along with the wrapper, so its stack trace records where the cursor was made.
	 * finalize logs it, and skipLeakCheck clears it to silence the warning.
	 */
	private RuntimeException mLeakedException = new IllegalStateException(LEAK_CREATED_AND_NOT_CLOSED);
	/**
	 * The reflected field is looked up on first use and then reused by every instance.
	 */
	private static Field mNotifyUriField;
	/**
	 * Null until useColumnIdxByName runs. Once set, getColumnIndex answers only from this map and
	 * no longer asks the wrapped cursor.
	 */
	private HashMap<String, Integer> mColumnIdxByName = null;

	/**
	 * Null until first needed. getAdditionalObjMap then fills it with the innermost wrapper's own
	 * map, so several wrappers end up holding one shared map.
	 */
	protected HashMap<String, SourceMarker> mAdditionalObjMap = null;

	/**
	 * Walks down the wrapped cursors, recursing through any CursorWrapper whether plain or
	 * extended, and returns the deepest CursorWrapperEx found, or null if there is none. Example:
	 * Ex A around plain wrapper B around Ex C around a raw cursor gives C, while A directly around
	 * a raw cursor gives A.
	 */
	protected static CursorWrapperEx getFirstContentWrapper(CursorWrapper wrapper)
	{
        Cursor base = getWrappedCursor(wrapper);
        if (base instanceof CursorWrapper)
        {
        	CursorWrapperEx ret = getFirstContentWrapper((CursorWrapper) base);
        	if (ret != null)
        	{
        		return ret;
        	}
        }
		return wrapper instanceof CursorWrapperEx? (CursorWrapperEx) wrapper: null;
	}

	/**
	 * Unwraps every CursorWrapper layer, then reads the notification Uri from the innermost
	 * cursor. For an AbstractCursor it uses the cached reflected field, and for a MemoryCursor its
	 * getter. Any reflection failure, and any other cursor type, yields null.
	 */
	private static Uri getNotifyUri(Cursor cursor)
	{
        if (cursor instanceof CursorWrapper) // can be a wrapper on the Cursor
        {
        	return getNotifyUri(getWrappedCursor((CursorWrapper) cursor));
        }
        if (cursor instanceof AbstractCursor)
        {
    		try
    		{
    			if (mNotifyUriField == null)
    			{
					mNotifyUriField = AbstractCursor.class.getDeclaredField("mNotifyUri");
					mNotifyUriField.setAccessible(true);
    			}
				Object uri;
				return (!((uri = mNotifyUriField.get(cursor)) == null)) ? (Uri) uri : null;
    		}
    		catch(Exception e)
    		{
    		}
        } else if (cursor instanceof MemoryCursor)
        {
            return ((MemoryCursor) cursor).getNotificationUri();
        }
        return null;
	}

	/**
	 * Reached only on the innermost wrapper, so the map created here is the one every outer
	 * wrapper borrows.
	 */
	private HashMap<String, SourceMarker> getOwnAdditionalObjMap()
	{
		if (mAdditionalObjMap == null)
		{
			mAdditionalObjMap = new HashMap<String, SourceMarker>(8);
		}
		return mAdditionalObjMap;
	}

	// The wrapped cursor through CursorWrapper's public getter: the mCursor field that reflection
	// read is left unset where a host replaces CursorWrapper's constructor (Robolectric), which cut
	// every wrapper off from the map of extra objects that the provider attached.
	protected static Cursor getWrappedCursor(CursorWrapper cursorWrapper)
	{
		return cursorWrapper.getWrappedCursor();
	}

	public CursorWrapperEx(Cursor cursor)
	{
		super(cursor);
	}

    @Override
	public void close()
    {
		// Drops only this wrapper's reference. The innermost wrapper still owns the map, so a
		// later getAdditionalObjMap call here fetches it again.
		mAdditionalObjMap = null;
		getWrappedCursor().close();
	}

	@Override
	public void copyStringToBuffer(int columnIndex, CharArrayBuffer buffer)
	{
		getWrappedCursor().copyStringToBuffer(columnIndex, buffer);
	}

	@Override
	@Deprecated
	public void deactivate()
	{
		getWrappedCursor().deactivate();
	}

	@Override
	protected void finalize() throws Throwable
	{
		super.finalize();
	    // A null field means skipLeakCheck was called. A cursor still open at collection time is
	    // reported with the creation-site trace.
	    if (mLeakedException != null && !isClosed())
	    {
	      Log.e(TAG, "Leak found", mLeakedException);
	    }
	}

	@SuppressWarnings("unchecked")
	public <T extends SourceMarker> T getAdditionalObj(String key)
	{
		// A missing key gives null. Because the cast is unchecked, a wrong T shows up as a
		// ClassCastException at the caller's assignment, not here.
		return (T) getAdditionalObjMap().get(key);
	}

	public HashMap<String, SourceMarker> getAdditionalObjMap()
	{
		// Lazily binds to the base wrapper's map. When this instance is itself the base,
		// getOwnAdditionalObjMap creates the map on it.
		if (mAdditionalObjMap == null)
		{
			mAdditionalObjMap = getBaseContentWrapperEx().getOwnAdditionalObjMap();
		}
		return mAdditionalObjMap;
	}

	protected CursorWrapperEx getBaseContentWrapperEx()
	{
		// The search starts at this instance, so the result is either this or a CursorWrapperEx
		// nested inside it.
		CursorWrapperEx ret = getFirstContentWrapper(this);
		if (ret != null)
		{
			return ret;
		}
		return this;
	}

	public Cursor getBaseCursor()
	{
		return getWrappedCursor();
	}

	@Override
	public byte[] getBlob(int columnIndex)
	{
		return getWrappedCursor().getBlob(columnIndex);
	}

	@Override
	public int getColumnCount()
	{
		return getWrappedCursor().getColumnCount();
	}

	@Override
	public int getColumnIndex(String columnName)
	{
		// With the cached map, lookup is an exact, case-sensitive key match, and names not in the
		// map give -1.
		if (mColumnIdxByName != null)
		{
			Integer index = mColumnIdxByName.get(columnName);
			return index != null ? index : -1;
		}
		return getWrappedCursor().getColumnIndex(columnName);
	}

	@Override
	public int getColumnIndexOrThrow(String columnName)
	{
		// Goes through getColumnIndex, so the cached map, when present, decides which names exist.
		int ret = getColumnIndex(columnName);
		if (ret < 0)
		{
			throw new IllegalArgumentException("column '" + columnName + "' does not exist");
		}
		return ret;
	}

	@Override
	public String getColumnName(int columnIndex)
	{
		return getWrappedCursor().getColumnName(columnIndex);
	}

	@Override
	public String[] getColumnNames()
	{
		return getWrappedCursor().getColumnNames();
	}

	public ContentResolver getContentResolver()
	{
		return PackageUtils.getContentResolver();
	}

	public Uri getContentsUri()
	{
		return getNotificationUri();
	}

	@Override
	public int getCount()
	{
		// Of the forwarding methods here, only this one guards against a null wrapped cursor,
		// reporting zero rows.
		return getWrappedCursor() != null ? getWrappedCursor().getCount() : 0;
	}

	@Override
	public double getDouble(int columnIndex)
	{
		return getWrappedCursor().getDouble(columnIndex);
	}

	@Override
	public Bundle getExtras()
	{
		return getWrappedCursor().getExtras();
	}

	@Override
	public float getFloat(int columnIndex)
	{
		return getWrappedCursor().getFloat(columnIndex);
	}

	public int getInt(String column)
	{
		// The name-based getters without a default throw IllegalArgumentException for an unknown
		// column. The overloads that take a default value return it instead.
		return getInt(getColumnIndexOrThrow(column));
	}
	
	public long getLong(String column)
	{
		return getLong(getColumnIndexOrThrow(column));
	}

	@Override
	public Uri getNotificationUri()
	{
		return super.getNotificationUri();
	}

	@Override
	public int getPosition()
	{
		return getWrappedCursor().getPosition();
	}

	@Override
	public short getShort(int columnIndex)
	{
		return getWrappedCursor().getShort(columnIndex);
	}

	public String getString(String column)
	{
		return getString(getColumnIndexOrThrow(column));
	}

	@Override
	public int getType(int columnIndex)
	{
		return getWrappedCursor().getType(columnIndex);
	}

	@SuppressWarnings("unchecked")
    public <T> T getValue(String columnName, Class<?> classType)
	{
		// Reads from the innermost wrapper's cursor, bypassing any outer wrappers, and only a
		// MemoryCursor can convert the value to the requested class.
		Cursor cursor = getBaseContentWrapperEx().getBaseCursor();
		if (cursor instanceof MemoryCursor)
		{
			MemoryCursor memoryCursor = (MemoryCursor) cursor;
			int columnIndex = memoryCursor.getColumnIndexOrThrow(columnName);
			return memoryCursor.getAs(columnIndex, classType);
		} else
		{
			throw new IllegalArgumentException("Use MemoryCursor");
		}
	}

	@Override
	public boolean getWantsAllOnMoveCalls()
	{
		return getWrappedCursor().getWantsAllOnMoveCalls();
	}

	@Override
	public boolean isAfterLast()
	{
		return getWrappedCursor().isAfterLast();
	}

	@Override
	public boolean isBeforeFirst()
	{
		return getWrappedCursor().isBeforeFirst();
	}

	@Override
	public boolean isClosed()
	{
		return getWrappedCursor().isClosed();
	}

	@Override
	public boolean isFirst()
	{
		return getWrappedCursor().isFirst();
	}

	@Override
	public boolean isLast()
	{
		return getWrappedCursor().isLast();
	}

	public boolean isNull(String column)
	{
		return isNull(getColumnIndexOrThrow(column));
	}
	
	public boolean isValidCursorState()
	{
		// True only when the cursor is open, non-empty and on an actual row, which is when column
		// reads are valid.
		return !isClosed() && getCount() > 0 && !isBeforeFirst() && !isAfterLast();
	}

	@Override
	public boolean move(int offset)
	{
		// Checks isClosed first so a closed cursor reports false instead of forwarding the move.
		return !isClosed() && getWrappedCursor().move(offset);
	}

	@Override
	public boolean moveToFirst()
	{
		return !isClosed() && getWrappedCursor().moveToFirst();
	}

	@Override
	public boolean moveToLast()
	{
		return !isClosed() && getWrappedCursor().moveToLast();
	}

	@Override
	public boolean moveToNext()
	{
		return !isClosed() && getWrappedCursor().moveToNext();
	}

	@Override
	@Deprecated
	public boolean moveToPosition(int position)
	{
		return !isClosed() && getWrappedCursor().moveToPosition(position);
	}

	@Override
	public boolean moveToPrevious()
	{
		return !isClosed() && getWrappedCursor().moveToPrevious();
	}

	@Override
	public void registerContentObserver(ContentObserver observer)
	{
		getWrappedCursor().registerContentObserver(observer);
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer)
	{
		getWrappedCursor().registerDataSetObserver(observer);
	}

	@Override
	@Deprecated
	public boolean requery()
	{
		return getWrappedCursor().requery();
	}

	@Override
	public Bundle respond(Bundle extras)
	{
		return getWrappedCursor().respond(extras);
	}

	public void setAdditionalObj(String key, SourceMarker obj)
	{
		// Writes into the shared map, so the object is visible through every wrapper bound to the
		// same map.
		getAdditionalObjMap().put(key, obj);
	}

	public void setAdditionalObjMap(HashMap<String, SourceMarker> additionalObjMap)
	{
		// Replaces only this wrapper's reference. Wrappers that already bound to the previous map
		// keep using it.
		mAdditionalObjMap = additionalObjMap;
	}

	@Override
	public void setExtras(Bundle extras)
	{
		// Cursor.setExtras exists only from API 23, so on older devices the extras are dropped
		// without error.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
		{
			getWrappedCursor().setExtras(extras);
		}
	}

	@Override
	public void setNotificationUri(ContentResolver cr, Uri uri)
	{
		getWrappedCursor().setNotificationUri(cr, uri);
	}

	public void skipLeakCheck()
	{
	    // Clears the trace that finalize checks, so this cursor is never reported as leaked.
	    mLeakedException = null;
	}

	@Override
	public void unregisterContentObserver(ContentObserver observer)
	{
		getWrappedCursor().unregisterContentObserver(observer);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer)
	{
		getWrappedCursor().unregisterDataSetObserver(observer);
	}

	public void useColumnIdxByName()
	{
		// Snapshots the current column layout. Later changes to the wrapped cursor's columns are
		// not picked up, and a repeated column name keeps only one entry.
		Cursor base = getWrappedCursor();
		String[] names = base.getColumnNames();
		mColumnIdxByName = new HashMap<String, Integer>(names.length);
		for (String colName : names)
		{
			int colIdx = base.getColumnIndex(colName);
			mColumnIdxByName.put(colName, colIdx);
		}
	}

	public int getInt(String column, int defValue)
	{
		// A missing column returns defValue. An existing column holding null is read by the
		// wrapped cursor as usual.
		int colindex = getColumnIndex(column);
		if (colindex >= 0)
		{
			return getInt(colindex);
		}
		return defValue;
	}

	public long getLong(String column, long defValue)
	{
		int colindex = getColumnIndex(column);
		if (colindex >= 0)
		{
			return getLong(colindex);
		}
		return defValue;
	}

	public String getString(String column, String defValue)
	{
		int colindex = getColumnIndex(column);
		if (colindex >= 0)
		{
			return getString(colindex);
		}
		return defValue;
	}

	@Override
	public boolean isNull(int columnIndex)
	{
		return getWrappedCursor().isNull(columnIndex);
	}

	public int getInt(String column, int defValue, int nullValue)
	{
		int colindex = getColumnIndex(column);
		if (colindex >= 0)
		{
			// Separates three cases: a missing column gives defValue, an SQL null gives nullValue,
			// and anything else gives the stored int. Example: a present but null column called
			// with defaults (0, -1) returns -1.
			return !isNull(colindex) ? getInt(colindex) : nullValue;
		}
		return defValue;
	}

	@Deprecated
	public long getLong(String column, long defValue, int nullValue)
	{
		int colindex = getColumnIndex(column);
		if (colindex >= 0)
		{
			// When the value is null, the int nullValue is widened to long.
			return isNull(colindex) ? nullValue : getLong(colindex);
		}
		return defValue;
	}

	@Override
	public String getString(int columnIndex)
	{
		return getWrappedCursor().getString(columnIndex);
	}

	@Override
	public int getInt(int columnIndex)
	{
		return getWrappedCursor().getInt(columnIndex);
	}

	@Override
	public long getLong(int columnIndex)
	{
		return getWrappedCursor().getLong(columnIndex);
	}

}
