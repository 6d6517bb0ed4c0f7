/*
 * Groups library rows by time bucket and gives parent rows localized time text, falling back to
 * the inherited name when none applies.
 */
package com.lanvilor.core;

import android.text.TextUtils;

import com.lanvilor.provider.TimeTypes;

public class LibraryGroupedContentsCursor extends GroupedContentsCursor
{
	public LibraryGroupedContentsCursor(ContentsCursor target)
	{
		super(target);
	}

	@Override
	public String getName()
	{
		String result = null;

		if (!isFile())
		{
			TimeTypes timeType = TimeTypes.getEnum(getInt("time_type"));
			int timeCount = getInt("time_count");
			result = FeedContentsCursor.getTimeText(timeCount, timeType);
		}

		if (TextUtils.isEmpty(result))
		{
			result = super.getName();
		}

		return result;
	}

	@Override
	protected String getGroupKey()
	{
		// Runs from the base constructor, so it reads only cursor columns. Type 2 with count 5
		// gives "2005", which must equal the parent row's source id for the parent to be found.
		// Keys stay distinct only while counts are below 1000.
		return String.valueOf(getInt("time_type") * 1000 + getInt("time_count"));
	}
}
