/*
 * Serves HTTP byte ranges, plus two small UI and file helpers. parseRange reads a Range header
 * value into a Range whose missing bounds are -1. ContentRange resolves that against the
 * resource's total size into a clamped start, end and length. writeRange copies exactly that slice
 * from an input stream to an output stream and then closes both. listSortedFiles returns a
 * directory's files in sorted order, and showShareDialog lists in a dialog the apps that accept
 * plain-text sharing.
 */
package com.lanvilor.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class HttpRangeHelper {

	public static void writeRange(ContentRange contentRange, long chunk, InputStream in, OutputStream out) throws IOException {
		try {
			byte[] buf = new byte[64 * 1024];
			int bytesRead;
			// When the requested chunk covers the whole stream, the stream is copied to its
			// end with no skip and no byte counting.
			if (chunk == contentRange.length && chunk == contentRange.total) {
				while (true) {
					bytesRead = in.read(buf);
					if (bytesRead > 0) {
						out.write(buf, 0, bytesRead);
						out.flush();
					} else {
						break;
					}
				}
			} else {
				// Drops the bytes before the range, so the first read starts at
				// contentRange.start.
				in.skip(contentRange.start);
				while ((bytesRead = in.read(buf)) > 0) {
					// chunk counts the range bytes still to send; for example, chunk 100 and a
					// read of 150 leave -50, so the else branch writes -50 + 150 = 100 bytes and
					// stops.
					chunk -= bytesRead;
					if (chunk > 0) {
						out.write(buf, 0, bytesRead);
					} else {
						// last buffer: write only the bytes still inside the range
						out.write(buf, 0, (int) chunk + bytesRead);
						out.flush();
						break;
					}
					out.flush();
				}
			}

		} finally {
			// Close and flush failures are swallowed, so they never replace an exception thrown by
			// the copy itself.
			try {
				in.close();
				out.flush();
				out.close();
			} catch (Exception e) {
			}
		}
	}

	public static ArrayList<File> listSortedFiles(String cacheDir, Comparator<File> c, FilenameFilter filter) {
		File file = new File(cacheDir);
		File files[];
		if (filter != null) {
			files = file.listFiles(filter);
		} else {
			files = file.listFiles();
		}
		// listFiles gives null when the path is missing or is not a directory; that case yields an
		// empty list instead.
		if (files != null) {
			ArrayList<File> flist = new ArrayList<File>(Arrays.asList(files));
			if (c != null) {
				Collections.sort(flist, c);
			} else {
				// With no comparator, files sort by File's natural order, which compares their
				// abstract pathnames.
				Collections.sort(flist);
			}
			return flist;
		} else {
			return new ArrayList<File>();
		}
	}

	public static class ContentRange {
		public long start, end, length, total;

		/**
		 * A start or end of -1 marks a bound that parseRange found missing. With total 2000: (-1,
		 * 500) gives 1500 to 1999; (500, -1) gives 500 to 1999; (0, 9999) clamps end to 1999;
		 * (3000, -1) leaves start above end and throws.
		 */
		public ContentRange(long start, long end, long total) throws RangeNotSatisfiableException {
			if (start == -1) {
				// suffix range: the last "end" bytes
				start = total - end;
				end = total - 1;
			} else if (end == -1) {
				end = total - 1;
			} else {
				end = end > total - 1 ? total - 1 : end;
			}
			if (start > end) {
				throw new RangeNotSatisfiableException();
			}
			this.start = start;
			this.end = end;
			// Both bounds are inclusive, so 1500 to 1999 is 500 bytes.
			this.length = end - start + 1;
			this.total = total;
		}

		@Override
		public String toString() {
			return "ContentRange{" + "start=" + start + ", end=" + end + ", length=" + length + ", total=" + total + '}';
		}
	}

	public static class RangeNotSatisfiableException extends Exception {
	}

	public static class Range {
		public long start;
		public long end;

		public Range(long start, long end) {
			this.start = start;
			this.end = end;
		}

		@Override
		public String toString() {
			return "Range{" + "start=" + start + ", end=" + end + '}';
		}
	}

	public static Range parseRange(String value) {
		Range result;
		// Skips the first six characters, the length of a "bytes=" prefix; a comma means several
		// ranges, and that case returns null.
		String[] startStopRange = value.substring(6).split(",");
		if (startStopRange.length == 1) {
			String range = startStopRange[0];
			// "500-" yields (500, -1) and "-500" yields (-1, 500); a part with no "-" makes
			// indexOf return -1, and substring then throws.
			String startValue = range.substring(0, range.indexOf("-"));
			long start = startValue.length() > 0 ? Long.parseLong(startValue) : -1;
			String endValue = range.substring(range.indexOf("-") + 1, range.length());
			long end = endValue.length() > 0 ? Long.parseLong(endValue) : -1;
			result = new Range(start, end);
		} else {
			result = null;
		}
		return result;
	}

	public static void showShareDialog(Activity context, String subject, String forsharedLink, String action, boolean light) {
		Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
		sharingIntent.setType("text/plain");
		sharingIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
		List<ResolveInfo> resInfoList = context.getPackageManager().queryIntentActivities(sharingIntent, 0);
		String[] from = {"icon", "name"};
		int[] to = {android.R.id.text1, android.R.id.text1};

		ArrayList<Map<String, Object>> listData = new ArrayList<Map<String, Object>>();

		Iterator<ResolveInfo> iterator = resInfoList.iterator();
		while (iterator.hasNext()) {
			final ResolveInfo resolveInfo = iterator.next();
			// Removing through the iterator also drops these entries from resInfoList, so each row
			// of listData matches the entry at the same position in the list handed to the click
			// listener.
			if (resolveInfo.activityInfo.name.contains("forshared") || resolveInfo.activityInfo.name.contains("forsync")) {
				iterator.remove();
			} else {
				final Map<String, Object> e = new HashMap<String, Object>();
				e.put("icon", resolveInfo.loadIcon(context.getPackageManager()));
				e.put("name", context.getPackageManager().getApplicationLabel(resolveInfo.activityInfo.applicationInfo));
				listData.add(e);
			}
		}
		ListView dialogView = new ListView(context);
		// Light mode paints the list white; otherwise the list stays transparent over the dialog's
		// own background.
		if (light) {
			dialogView.setCacheColorHint(0xffffffff);
			dialogView.setBackgroundColor(0xffffffff);
		} else {
			dialogView.setCacheColorHint(0x00000000);
			dialogView.setBackgroundColor(0x00000000);
		}
		SimpleAdapter adapter = new SimpleAdapter(context, listData, android.R.layout.simple_list_item_1, from, to);
		adapter.setViewBinder(MenuItemViewBinder.INSTANCE);
		dialogView.setAdapter(adapter);
		Dialog alertDialog = new AlertDialog.Builder(context).setView(dialogView).create();
		dialogView.setOnItemClickListener(new ShareTargetClickListener(context, alertDialog, resInfoList, sharingIntent, null, forsharedLink));
		alertDialog.show();
	}
}
