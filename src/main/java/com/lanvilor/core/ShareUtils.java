package com.lanvilor.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

@Deprecated
public class ShareUtils
{
	/**
	 * Lists a directory, optionally filtered, then sorts by the comparator or else by natural File
	 * order. A missing path, a non-directory or a listing failure gives an empty list, never null.
	 */
	public static ArrayList<File> listSortedFiles(String path, Comparator<File> comparator, FilenameFilter filter)
	{
		File localFile = new File(path);
		File[] localObject;
		if (filter != null)
			localObject = localFile.listFiles(filter);
		else
			localObject = localFile.listFiles();
		if (localObject != null)
		{
			ArrayList<File> localList = new ArrayList<>(Arrays.asList(localObject));
			if (comparator != null)
				Collections.sort(localList, comparator);
			else
				Collections.sort(localList);
			return localList;
		}
		return new ArrayList<>();
	}

	/**
	 * Shows a dialog of plain-text SEND targets, leaving out activities whose names contain
	 * "forshared" or "forsync". subject is the subject and text the text that is
	 * sent. whiteBackground selects a white or a transparent list background.
	 */
	public static void showShareChooser(Activity activity, String subject, String text, String unused, boolean whiteBackground)
	{
		Intent localIntent = new Intent("android.intent.action.SEND");
		localIntent.setType("text/plain");
		localIntent.putExtra("android.intent.extra.SUBJECT", subject);
		// LaunchShareTarget starts it from the application context, which needs a new task.
		localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		List<ResolveInfo> localList = activity.getPackageManager().queryIntentActivities(localIntent, 0);
		String[] localKeys = new String[] { "icon", "name" };
		ArrayList<HashMap<String, Object>> localItems = new ArrayList<>();
		Iterator<ResolveInfo> localIterator = localList.iterator();
		ResolveInfo localResolveInfo;
		HashMap<String,Object> localHashMap;
		while (localIterator.hasNext())
		{
			localResolveInfo = localIterator.next();
			if ((localResolveInfo.activityInfo.name.contains("forshared")) || (localResolveInfo.activityInfo.name.contains("forsync")))
			{
				// Removing from localList keeps it aligned with localItems, so a tapped row maps
				// to the same ResolveInfo in LaunchShareTarget.
				localIterator.remove();
				continue;
			}
			else
			{
				localHashMap = new HashMap<>();
				localHashMap.put("icon", localResolveInfo.loadIcon(activity.getPackageManager()));
				localHashMap.put("name", activity.getPackageManager().getApplicationLabel(localResolveInfo.activityInfo.applicationInfo));
				localItems.add(localHashMap);
			}
		}
		ListView localListView = new ListView(activity);
		if (whiteBackground)
		{
			localListView.setCacheColorHint(Color.WHITE);
			localListView.setBackgroundColor(Color.WHITE);
		}
		else
		{
			localListView.setCacheColorHint(Color.TRANSPARENT);
			localListView.setBackgroundColor(Color.TRANSPARENT);
		}
		SimpleAdapter localAdapter = new SimpleAdapter(activity, localItems, android.R.layout.simple_list_item_1, localKeys, new int[] { android.R.id.text1, android.R.id.text1 });
		localAdapter.setViewBinder(MenuItemViewBinder.INSTANCE);
		localListView.setAdapter(localAdapter);
		Dialog dialog = new AlertDialog.Builder(activity).setView(localListView).create();
		// Passing a null facebookText makes every target, Facebook included, receive text.
		ShareTargetClickListener localListener = new ShareTargetClickListener(activity, dialog, localList, localIntent, null, text);
		localListView.setOnItemClickListener(localListener);
		dialog.show();
	}
}
