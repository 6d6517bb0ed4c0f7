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
		File[] files;
		if (filter != null)
			files = localFile.listFiles(filter);
		else
			files = localFile.listFiles();
		if (files != null)
		{
			ArrayList<File> sortedFiles = new ArrayList<>(Arrays.asList(files));
			if (comparator != null)
				Collections.sort(sortedFiles, comparator);
			else
				Collections.sort(sortedFiles);
			return sortedFiles;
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
		Intent intent = new Intent("android.intent.action.SEND");
		intent.setType("text/plain");
		intent.putExtra("android.intent.extra.SUBJECT", subject);
		// LaunchShareTarget starts it from the application context, which needs a new task.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		List<ResolveInfo> targets = activity.getPackageManager().queryIntentActivities(intent, 0);
		String[] keys = new String[] { "icon", "name" };
		ArrayList<HashMap<String, Object>> items = new ArrayList<>();
		Iterator<ResolveInfo> iterator = targets.iterator();
		ResolveInfo resolveInfo;
		HashMap<String,Object> item;
		while (iterator.hasNext())
		{
			resolveInfo = iterator.next();
			if ((resolveInfo.activityInfo.name.contains("forshared")) || (resolveInfo.activityInfo.name.contains("forsync")))
			{
				// Removing from targets keeps it aligned with items, so a tapped row maps
				// to the same ResolveInfo in LaunchShareTarget.
				iterator.remove();
				continue;
			}
			else
			{
				item = new HashMap<>();
				item.put("icon", resolveInfo.loadIcon(activity.getPackageManager()));
				item.put("name", activity.getPackageManager().getApplicationLabel(resolveInfo.activityInfo.applicationInfo));
				items.add(item);
			}
		}
		ListView listView = new ListView(activity);
		if (whiteBackground)
		{
			listView.setCacheColorHint(Color.WHITE);
			listView.setBackgroundColor(Color.WHITE);
		}
		else
		{
			listView.setCacheColorHint(Color.TRANSPARENT);
			listView.setBackgroundColor(Color.TRANSPARENT);
		}
		SimpleAdapter adapter = new SimpleAdapter(activity, items, android.R.layout.simple_list_item_1, keys, new int[] { android.R.id.text1, android.R.id.text1 });
		adapter.setViewBinder(MenuItemViewBinder.INSTANCE);
		listView.setAdapter(adapter);
		Dialog dialog = new AlertDialog.Builder(activity).setView(listView).create();
		// Passing a null facebookText makes every target, Facebook included, receive text.
		ShareTargetClickListener listener = new ShareTargetClickListener(activity, dialog, targets, intent, null, text);
		listView.setOnItemClickListener(listener);
		dialog.show();
	}
}
