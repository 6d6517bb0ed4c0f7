/*
 * Cursor wrapper for feed rows that reads the source id column and turns a time bucket and a count
 * into localized display text.
 */
package com.lanvilor.core;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;

import com.lanvilor.app.R;
import com.lanvilor.provider.TimeTypes;
import com.lanvilor.sdk.wrapper.utils.PackageUtils;

public class FeedContentsCursor extends CursorWrapperEx
{
	public FeedContentsCursor(Cursor cursor)
	{
		super(cursor);
	}

	/**
	 * Fixed buckets use plain strings. Counted buckets pick the plural form for count and then
	 * format count into it. For example, count 3 with TIME_HOUR uses the hour plural chosen for 3,
	 * with 3 substituted into it. Any other enum value gives an empty string.
	 */
	public static String getTimeText(int count, TimeTypes timeType)
	{
		Context context = PackageUtils.getAppContext();
		Resources resources = context.getResources();

		String title;
		switch (timeType)
		{
			case TIME_IN_PROGRESS:
				title = resources.getString(R.string.time_type_in_progress);
				break;
			case TIME_JUST_NOW:
				title = resources.getString(R.string.time_type_just_now);
				break;
			case TIME_MINUTE:
				title = String.format(resources.getQuantityString(R.plurals.time_type_minute, count), count);
				break;
			case TIME_HOUR:
				title = String.format(resources.getQuantityString(R.plurals.time_type_hour, count), count);
				break;
			case TIME_DAY:
				title = String.format(resources.getQuantityString(R.plurals.time_type_day, count), count);
				break;
			case TIME_WEEK:
				title = String.format(resources.getQuantityString(R.plurals.time_type_week, count), count);
				break;
			case TIME_MONTH:
				title = String.format(resources.getQuantityString(R.plurals.time_type_month, count), count);
				break;
			case TIME_YEAR:
				title = String.format(resources.getQuantityString(R.plurals.time_type_year, count), count);
				break;
			case TIME_EARLIER:
				title = resources.getString(R.string.time_type_earlier);
				break;
			default:
				title = "";
				break;
		}

		return title;
	}
	
	public String getSourceId()
	{
		// Throws IllegalArgumentException when the cursor has no source_id column.
		return getString("source_id");
	}
}
