/*
 * Presents a copy of a ContentsCursor that shows only rows passing a MIME-prefix filter and, when
 * a source id is given, rows whose source id or link source id equals it. Positions and count
 * cover matching rows only. The constructor walks every row once to count the matches. Each move
 * then steps the underlying cursor to the next match, while a separate counter tracks the filtered
 * position.
 */
package com.lanvilor.core;

import android.database.Cursor;
import android.text.TextUtils;

public class FilteringContentsCursor extends ContentsCursor
{
	private int rowPosition = -1;
	private String[] filterPrefixes;
	private int rowCount = 0;
	private String searchText;

	public FilteringContentsCursor(ContentsCursor copyFrom, String sourceId, String ... filterPrefixes)
	{
		super(chooseCursor(copyFrom, sourceId));
		this.filterPrefixes = filterPrefixes;
		this.searchText = TextUtils.isEmpty(sourceId) ? null : sourceId;
		rowCount = 0;

		// Counting uses the overridden filtered moves, so filterPrefixes and searchText must
		// already be set. Afterwards the cursor sits past the last match.
		if(moveToFirst())
		{
			do
			{
				rowCount++;
			}
			while(moveToNext());
		}

	}

	/**
	 * With no source id, copies the whole cursor. If a row has that source id, or failing that a
	 * link source id equal to it, snapshots from the matching row. Otherwise restores the original
	 * position and copies with true.
	 */
	private static ContentsCursor chooseCursor(ContentsCursor copyFrom, String sourceId)
	{
		ContentsCursor result;
		if (TextUtils.isEmpty(sourceId))
		{
			result = copyFrom.copy(false);
		} else if (copyFrom.moveToSourceId(sourceId))
		{
			result = copyFrom.snapshot();
		} else
		{
			boolean linkSnapshot = false;
			if (!copyFrom.isClosed() && copyFrom.getCount() > 0)
			{
				int pos = copyFrom.getPosition();
				if (copyFrom.moveToFirst())
				{
					do
					{
						if (TextUtils.equals(copyFrom.getLinkSourceId(), sourceId))
						{
							linkSnapshot = true;
							break;
						}
					} while (copyFrom.moveToNext());
				}

				// On a match the cursor stays on the matching row.
				if (!linkSnapshot)
				{
					copyFrom.moveToPosition(pos);
				}
			}

			if (!linkSnapshot)
			{
				result = copyFrom.copy(true);
			} else
			{
				result = copyFrom.snapshot();
			}
		}
		return result;
	}

	private boolean matchesFilter()
	{
		boolean baseOK = true;
		// With no prefixes, every MIME type passes. With prefixes, a row passes if its MIME type
		// starts with any one of them, and a null MIME type never passes. Example: the prefix
		// image/ accepts image/png and rejects video/mp4.
		if((filterPrefixes != null) && (filterPrefixes.length != 0))
		{
			baseOK = false;

			String mimeType;
			for (String mimePrefix : filterPrefixes)
			{
				if (((mimeType = getMimeType()) != null) && mimeType.startsWith(mimePrefix))
				{
					baseOK = true;
					break;
				}
			}
		}

		if(baseOK)
		{
			baseOK = false;
			if(searchText != null)
			{
				// Matching either id column keeps linked rows of the searched source as well.
				if(searchText.equals(getSourceId()) || searchText.equals(getLinkSourceId()))
				{
					baseOK = true;
				}
			} else
			{
				baseOK = true;
			}
		}

		return baseOK;
	}

	@Override
	public void close()
	{
		Cursor srcCursor;
		if ((srcCursor = getBaseCursor()) != null)
		{
			srcCursor.close();
		}
		super.close();
	}

	@Override
	public int getCount()
	{
		// Fixed at construction, so rows that change underneath are not re-counted.
		return rowCount;
	}

	@Override
	public int getPosition()
	{
		// -1 before the first match and rowCount after the last, the same sentinels the moves set.
		return rowPosition;
	}

	@Override
	public boolean move(int offset)
	{
        if (offset == 0)
        {
            // A zero offset reports success without checking that the cursor is on a row.
            return true;
        }

        boolean result = true;
        boolean dir = offset > 0;
        // Steps one match at a time and stops at the first failed step, leaving the position at a
        // sentinel.
        for(int i = 0; i < Math.abs(offset); i++)
        {
    		result = dir? moveToNext(): moveToPrevious();
    		if (!result)
    		{
        		break;
    		}
        }
        return result;
	}

	@Override
	public boolean moveToFirst()
	{
		if(super.moveToFirst())
		{
			if(matchesFilter())
			{
				rowPosition = 0;
				return true;
			} else
			{
				rowPosition = -1;
				// Set to -1 first so that moveToNext's increment lands on 0 at the first match.
				return moveToNext();
			}
		} else
		{
			rowPosition = -1;
		}
		return false;
	}

	@Override
	public boolean moveToLast()
	{
		if(super.moveToLast())
		{
			if(matchesFilter())
			{
				rowPosition = rowCount-1;
				return true;
			} else
			{
				rowPosition = rowCount;
				// Set to rowCount so that moveToPrevious's decrement lands on rowCount - 1.
				return moveToPrevious();
			}
		} else
		{
			rowPosition = rowCount;
		}
		return false;
	}

	@Override
	public boolean moveToNext()
	{
		while(super.moveToNext())
		{
			if(matchesFilter())
			{
				rowPosition++;
				return true;
			}
		}
		rowPosition = rowCount;
		return false;
	}

	@Override
	public boolean moveToPosition(int position)
	{
        // The move will start from the first valid position.
        if(!moveToFirst())
        {
        	return false;
        }

        // Seek the cursor to the desired position to check filters.
        while(getPosition() < position)
        {
        	if(!moveToNext())
        	{
        		return false;
        	}
        }
    
        return true;
	}

	@Override
	public boolean moveToPrevious()
	{
		while(super.moveToPrevious())
		{
			if(matchesFilter())
			{
				rowPosition--;
				return true;
			}
		}
		rowPosition = -1;
		return false;	
	}
}
