/*
 * Presents the file rows of a ContentsCursor as items grouped under the parent rows that follow
 * the last file row. The constructor indexes parent rows by source id. It then walks the file rows
 * and, for each new group key, records where that group's header would sit if one header were
 * placed before each group's first file, mapped to the parent's index. Counts are computed once
 * and cached, and getGroupKey is the hook subclasses override to group differently.
 */
package com.lanvilor.core;

import com.lanvilor.utils.ArrayUtils;
import com.lanvilor.utils.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@Deprecated
public class GroupedContentsCursor extends ContentsCursor
{
	private ContentsCursor sourceCursor;
	private int cachedCount = -1;
	private Map<Integer, Integer> parentPositions;
	private int cachedGroupCount = -1;
	private Integer[] groupPositions = null;

	public GroupedContentsCursor(ContentsCursor target)
	{
		super(target);
		this.sourceCursor = target;
		parentPositions = new HashMap<Integer, Integer>();

		if (sourceCursor.moveToFirst() && sourceCursor.isValidCursorState())
		{
			Map<String, Integer> cacheParentByPos = null;
			// Rows after the last file are the group parents; index them from there.
			if (moveToFirstValid())
			{
				cacheParentByPos = new HashMap<String, Integer>();
				int i = 0;
				do
				{
					// Maps each parent's source id to its index, counted upward from 0 at the
					// first parent row.
					cacheParentByPos.put(sourceCursor.getSourceId(), i++);

				} while (sourceCursor.moveToNext());
			}

			if (cacheParentByPos != null)
			{
				List<Integer> groupPos = new ArrayList<Integer>();
				Set<String> parentIds = new HashSet<String>();
				Integer parentPos;
				String parentId;

				sourceCursor.moveToFirst();
				do
				{
					parentId = getGroupKey();
					// Each key is handled once, at its first file row. A key with no matching
					// parent is logged and skipped but still marked as seen.
					if (!parentIds.contains(parentId))
					{
						parentIds.add(parentId);
						parentPos = cacheParentByPos.get(parentId);
						if (parentPos != null)
						{
							// The key adds the number of headers already placed. Groups starting
							// at rows 0 and 3 therefore give keys 0 and 4, while groupPos records
							// 0 and 3.
							parentPositions.put(sourceCursor.getPosition() + parentPositions.size(), parentPos);
							groupPos.add(sourceCursor.getPosition());
						} else
						{
							Log.error("GroupedContentsCursor", "No position for parent with id=", parentId, ", available: ", cacheParentByPos);
						}
					}
				} while (sourceCursor.moveToNext() && sourceCursor.isFile());

				groupPositions = ArrayUtils.toArray(groupPos, Integer.class);
			}
		}
    }

	/**
	 * Goes to the last row, steps back over non-file rows, then moves one forward onto the first
	 * parent. Example: rows F F F P P end on row 3. With no trailing non-file row, moveToNext runs
	 * past the end and returns false.
	 */
	private boolean moveToFirstValid()
	{
		boolean isOk = sourceCursor.moveToLast();

	    while (isOk && !sourceCursor.isFile())
	    {
			isOk = sourceCursor.moveToPrevious();
	    }

		return sourceCursor.moveToNext();
	}

	@Override
	public int getCount()
	{
		synchronized (this)
		{
			if (cachedCount < 0)
			{
				if (!sourceCursor.isClosed())
				{
					// Cached on the first call, so later changes to the source are not reflected.
					cachedCount = sourceCursor.getCount() - getGroupCount();
				} else
				{
					cachedCount = 0;
				}
			}
			return cachedCount;
		}
	}

	@Override
	public int getInt(int columnIndex)
	{
		return sourceCursor.getInt(columnIndex);
	}

	@Override
	public long getLong(int columnIndex)
	{
		return sourceCursor.getLong(columnIndex);
	}

	@Override
	public String getString(int columnIndex)
	{
		return sourceCursor.getString(columnIndex);
	}

	@Override
	public boolean isNull(int columnIndex)
	{
		return sourceCursor.isNull(columnIndex);
	}

	@Override
	public boolean moveToPosition(int position)
	{
		synchronized (this)
		{
			return super.moveToPosition(position);
		}
	}

	public int getParentPosition(int position)
	{
		Integer parentPos = parentPositions != null ? parentPositions.get(position) : null;
		// Positions with no recorded header also give 0.
		return parentPos != null ? parentPos : 0;
	}

	public int getGroupCount()
	{
		synchronized (this)
		{
			if (cachedGroupCount < 0)
			{
				int cachedPosition = getPosition();
				if (moveToFirstValid())
				{
					// The rows from the first parent to the end are the groups. The earlier
					// position is restored afterwards because moveToFirstValid moves the shared
					// cursor.
					cachedGroupCount = sourceCursor.getCount() - sourceCursor.getPosition();
					moveToPosition(cachedPosition);
				} else
				{
					cachedGroupCount = 0;
					moveToPosition(cachedPosition);
				}
			}
			return cachedGroupCount;
		}
	}
	
	public Integer[] getGroupPositions()
	{
		return groupPositions;
	}

	protected String getGroupKey()
	{
		return sourceCursor.getParentId();
	}

	public boolean moveToPositionFromEnd(int position)
    {
		// The position is an offset from the count, so with 10 items, -1 moves to position 9.
		return moveToPosition(getCount() + position);
    }
}
