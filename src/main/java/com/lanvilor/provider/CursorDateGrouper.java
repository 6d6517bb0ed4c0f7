/*
 * Turns media items, and optionally an existing contents cursor, into a cursor of date groups.
 * Each group row has _ID, DATE_TO, DATE_FROM and a nested ITEMS cursor. buildGroupedCursor fetches
 * the sorted cursor and the media list in parallel background tasks and maps each cursor name to
 * its position. It then hands both to groupByDate, which merges the two sources head by head,
 * while buildGroups groups the media list alone. Both use one rule: each day of the current week
 * gets its own group, and a new month, a group of 50 or more rows, or the step out of the current
 * week also opens a group.
 */
package com.lanvilor.provider;

import android.text.TextUtils;
import android.text.format.DateFormat;

import com.lanvilor.core.ContentsCursor;
import com.lanvilor.core.CursorWrapperEx;
import com.lanvilor.core.MemoryCursor;
import com.lanvilor.sdk.wrapper.utils.FileUtils;
import com.lanvilor.sdk.wrapper.utils.PackageUtils;
import com.lanvilor.utils.Log;
import com.lanvilor.utils.MediaStoreUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.regex.Pattern;

public class CursorDateGrouper {

    /**
     * A Gregorian calendar compared at day granularity: the isSame checks compare the year plus
     * one calendar field, and compareTo treats any two instants on the same day as equal.
     */
    public static class DayCalendar extends GregorianCalendar {

        /** The locale's long date format. */
        private static final SimpleDateFormat longDateFormat;
        /** The long date format with its year part removed, for dates of the current year. */
        private static final SimpleDateFormat shortDateFormat;

        // long date format with its year part removed
        static {
            longDateFormat = (SimpleDateFormat) DateFormat
                    .getLongDateFormat(PackageUtils.getAppContext());
            // Matches the run of y letters together with any neighbouring non-letter characters
            // and quoted literals on either side, so a pattern such as "MMMM d, y" loses ", y" and
            // becomes "MMMM d".
            Pattern pattern = Pattern
                    .compile("([^\\p{Alpha}']|('[\\p{Alpha}]+'))*y+([^\\p{Alpha}']|('[\\p{Alpha}]+'))*");
            // The shortened pattern is applied to a separately fetched format, not to
            // longDateFormat.
            SimpleDateFormat df = (SimpleDateFormat) DateFormat.getLongDateFormat(PackageUtils.getAppContext());
            df.applyPattern(pattern.matcher(df.toPattern()).replaceAll(""));
            shortDateFormat = df;
        }

        /**
         * The text of a date group header: one date, or "from – to" when the ends fall on
         * different days. The year is left out when both ends are in the current year.
         */
        public static String formatRange(DayCalendar from, DayCalendar to) {
            // The year is dropped only when both ends lie in this year; a range from one December
            // into the next January keeps the year on both ends.
            final boolean currentYear = from.getYear() == new DayCalendar().getYear()
                    && to.getYear() == from.getYear();
            final SimpleDateFormat format = currentYear ? shortDateFormat : longDateFormat;
            // Both formats are static and shared by every caller, and SimpleDateFormat keeps
            // mutable state while formatting, so each use locks the chosen instance.
            synchronized (format) {
                return from.isSameDay(to) ? format.format(from.getTime())
                        : format.format(from.getTime()) + " \u2013 " + format.format(to.getTime());
            }
        }

        public DayCalendar() {
        // to current date
            setTimeInMillis(System.currentTimeMillis());
        }

        public DayCalendar(long datetime) {
            // datetime is read as milliseconds since the epoch.
            setTimeInMillis(datetime);
        }

        /**
         * Either argument may be null, and the other is returned (null if both are). When both
         * fall on the same day, second wins, so a tie goes to the second source.
         */
        public static DayCalendar laterOf(DayCalendar first, DayCalendar second) {
            if (first == null)
                return (second);
            else if (second == null)
                return (first);
            else if (first.isSameDay(second))
                return (second);
            else if (first.after(second))
                return (first);
            else
                return (second);
        }

        public int getYear() {
            return (this.get(YEAR));
        }

        public boolean isSameDay(DayCalendar other) {
            // Day equality is year plus day-of-year, whatever the time of day; other must not be
            // null.
            return (getYear() == other.getYear() && this.get(DAY_OF_YEAR) == other.get(DAY_OF_YEAR));
        }

        public boolean isSameMonth(DayCalendar other) {
            return (getYear() == other.getYear() && this.get(MONTH) == other.get(MONTH));
        }

        public boolean isSameWeek(DayCalendar other) {
            // Compares the calendar year and WEEK_OF_YEAR fields, so the result follows this
            // calendar's first-day-of-week and minimal-days settings.
            return (getYear() == other.getYear() && this.get(WEEK_OF_YEAR) == other.get(WEEK_OF_YEAR));
        }

        @Override
        public String toString() {
            return (getTime().toString());
        }

        // dates on the same day compare as equal
        @Override
        public int compareTo(Calendar calendar) {
            // The argument must be a DayCalendar because of the cast; on different days the order
            // falls back to the exact instant.
            return isSameDay((DayCalendar) calendar) ? 0 : super.compareTo(calendar);
        }
    }

    /**
     * Pairs a media item with a DayCalendar built once from its dateAdded value, so merging and
     * grouping need not rebuild it.
     */
    static class DatedItem {
        MediaStoreUtils.MediaItem item;
        DayCalendar day;

        DatedItem(MediaStoreUtils.MediaItem item) {
            this.item = item;
            day = new DayCalendar(item.dateAdded);
        }
    }

    /**
     * A row position in a source cursor, with its day and key; copyPositionedRows reads only the
     * position.
     */
    static class PositionedKey {
        int position;
        DayCalendar day;
        String key;

        PositionedKey(int i, Date d, String k) {
            position = i;
            day = new DayCalendar(d.getTime());
            key = k;
        }
    }

    /**
     * Copies source rows into target's mutable cursor in list order; keys must hold only
     * PositionedKey objects, and positions the source cannot move to are skipped.
     */
    public static void copyPositionedRows(ContentsCursor target, ArrayList keys, ContentsCursor source) {
        MemoryCursor rows = target.getMutableCursor();
        for (PositionedKey positionedKey : (ArrayList<PositionedKey>) keys) {
            if (source.moveToPosition(positionedKey.position)) {
                rows.copyRow(source);
            }
        }
    }

    /**
     * Merges the uploads list with the cursor, always taking the later of the two heads, so both
     * must already run newest first. The result is date groups appended to groupsCursor.
     */
    public static void groupByDate(ArrayList uploads, ContentsCursor cursor, HashMap sortedKeys,
            MemoryCursor groupsCursor) {
        // groupItems takes rows until the first group opens, but since groupDate starts on the
        // sentinel day, the first row that is not skipped always opens a group before it is added.
        ContentsCursor groupItems = createItemsCursor();
        MemoryCursor groupRows = groupItems.getMutableCursor();
        DayCalendar today = new DayCalendar();
        // a day at the end of 1969, so the first date starts a new group
        DayCalendar groupDate = new DayCalendar(-90000000L);
        // Each source is read through one head: item and itemDate for uploads, the cursor position
        // and prevCursorDate for the cursor, and a null date means that source is used up.
        Iterator it = uploads.iterator();
        DatedItem item;
        DayCalendar itemDate;
        if (it.hasNext()) {
            item = (DatedItem) it.next();
            itemDate = item.day;
        } else {
            item = null;
            itemDate = null;
        }
        DayCalendar prevCursorDate;
        if (cursor.moveToFirst()) {
            // prevCursorDate is created once and then moved with setTimeInMillis, which the
            // identity checks in the loop depend on.
            prevCursorDate = new DayCalendar();
            prevCursorDate.setTimeInMillis(cursor.getMediaDate().getTime());
        } else
            prevCursorDate = null;
        DayCalendar nextDate;
        // On a same-day tie the names, with duplicate suffixes stripped, decide: if the upload's
        // name sorts after the cursor's, as "b.jpg" against "a.jpg", the upload goes first, and
        // equal names favour the cursor.
        if (itemDate != null && prevCursorDate != null && itemDate.isSameDay(prevCursorDate)) {
            int nameOrder = FileUtils.stripDuplicateSuffix(item.item.displayName).compareTo(
                    FileUtils.stripDuplicateSuffix(cursor.getName()));
            if (nameOrder > 0)
                nextDate = itemDate;
            else
                nextDate = prevCursorDate;
        } else
            nextDate = DayCalendar.laterOf(itemDate, prevCursorDate);

        // whether the last group check fell into the current week
        boolean lastInCurrentWeek = false;

        // keep going until both cursor & media items have no files left
        while (nextDate != null) {
            // skip media items that the cursor already holds
            boolean uploadAlreadyListed = (nextDate == itemDate && item != null && !TextUtils.isEmpty(item.item.displayName)
                    && sortedKeys.containsKey(FileUtils.stripDuplicateSuffix(item.item.displayName)));
            // An upload whose stripped name is already a key in sortedKeys adds no row and leaves
            // the groups alone, but its source still advances below; uploads with an empty name
            // are never skipped.
            if (!uploadAlreadyListed) {
                // The group check runs only when the date leaves groupDate's day, and groupDate
                // moves only when a group opens, so it stays on the open group's first day.
                if (!groupDate.isSameDay(nextDate)) {
                    boolean inCurrentWeek;
                    boolean addgroup;
                    // Days in the current week always open a group, giving one group per day
                    // there.
                    if (today.isSameWeek(nextDate)) {
                        inCurrentWeek = true;
                        addgroup = true;
                    } else if (groupDate.isSameMonth(nextDate) && groupItems.getCount() < 50) {
                        inCurrentWeek = false;
                        addgroup = lastInCurrentWeek;
                    } else {
                        inCurrentWeek = false;
                        addgroup = true;
                    }
                    if (addgroup) {
                        groupItems = createItemsCursor();
                        groupRows = groupItems.getMutableCursor();
                        // DATE_TO takes the group's first date, while DATE_FROM is rewritten after
                        // each added row.
                        addGroupRow(groupsCursor, nextDate.getTimeInMillis(), groupItems);
                        groupDate.setTimeInMillis(nextDate.getTimeInMillis());
                    }
                    lastInCurrentWeek = inCurrentWeek;
                }
                // Identity, not date equality, tells the sources apart. nextDate is always one of the
                // two head objects, and prevCursorDate is reused in place, so this stays valid on
                // a same-day tie.
                if (nextDate == itemDate)
                    ContentsCursor.fillMediaRow(groupRows, item.item);
                else if (nextDate == prevCursorDate) {
                    // copyRow reads the cursor's current position, which is the head row because
                    // the cursor moves only when it supplies the date.
                    groupRows.copyRow(cursor);
                }
                // Rewritten for every added row, so with newest-first input it ends at the time of
                // the group's oldest row.
                Long time = nextDate.getTimeInMillis();
                groupsCursor.setValue(groupsCursor.getColumnIndexOrThrow("DATE_FROM"), time);
            }
            // advance whichever source supplied the current date
            if (nextDate == itemDate) {
                // When uploads run out, itemDate becomes null while item keeps the last upload;
                // the checks on itemDate keep that item from being used again.
                if (it.hasNext()) {
                    item = (DatedItem) it.next();
                    itemDate = item.day;
                } else {
                    itemDate = null;
                }
            } else if (nextDate == prevCursorDate) {
                if (cursor.moveToNext()) {
                    prevCursorDate.setTimeInMillis(cursor.getMediaDate().getTime());
                } else
                    prevCursorDate = null;
            }
            // Same tie rule as before the loop, applied to the new heads; the loop ends once
            // laterOf gets two nulls.
            if (itemDate != null && prevCursorDate != null
                    && itemDate.isSameDay(prevCursorDate)) {
                int nameOrder = FileUtils.stripDuplicateSuffix(item.item.displayName).compareTo(
                        FileUtils.stripDuplicateSuffix(cursor.getName()));
                if (nameOrder > 0)
                    nextDate = itemDate;
                else
                    nextDate = prevCursorDate;
            } else
                nextDate = DayCalendar.laterOf(itemDate, prevCursorDate);
        }
    }

    /**
     * _ID is the row count after the append, so IDs run 1, 2, 3 in creation order; ITEMS holds the
     * items cursor that callers keep filling after this call.
     */
    private static void addGroupRow(MemoryCursor cursor, long date, ContentsCursor items) {
        cursor.appendRow();
        Integer id = cursor.getCount();
        cursor.setValue(cursor.getColumnIndexOrThrow("_ID"), id);
        Long time = Long.valueOf(date);
        cursor.setValue(cursor.getColumnIndexOrThrow("DATE_TO"), time);
        cursor.setValue(cursor.getColumnIndexOrThrow("ITEMS"), items);
    }

    /**
     * Schema shared by both builders; DATE_FROM is left for callers to set per added item.
     */
    private static MemoryCursor createGroupsCursor() {
        MemoryCursor cursor = new MemoryCursor();

        cursor.addColumn("_ID", MemoryCursor.ColumnType.LONG);
        cursor.addColumn("DATE_FROM", MemoryCursor.ColumnType.LONG);
        cursor.addColumn("DATE_TO", MemoryCursor.ColumnType.LONG);
        cursor.addColumn("ITEMS", MemoryCursor.ColumnType.CURSOR);

        return cursor;
    }

    private static ContentsCursor createItemsCursor() {
        return ContentsCursor.createEmptyCursor(16);
    }

    /**
     * Groups only the media list, with no cursor to merge, adding each item to the open group
     * under the same week, month and 50-row rules as groupByDate; an empty list yields a cursor
     * with no rows.
     */
    public static CursorWrapperEx buildGroups() {
        ArrayList<DatedItem> result = loadUploadInfos();

        MemoryCursor cursor = createGroupsCursor();
        ContentsCursor itemsCursor = createItemsCursor();
        MemoryCursor itemsTarget = itemsCursor.getMutableCursor();
        DayCalendar today = new DayCalendar();
        // Starting at the epoch makes the first item open a group, unless it is dated that same
        // day, since the month check against it fails.
        DayCalendar prevCursorDate = new DayCalendar(0);
        boolean beginNewGroup = false;
        // whether the last group check fell into the current week
        boolean lastInCurrentWeek = false;

        for (DatedItem MI : result) {
            // Compared only with the open group's first day, since prevCursorDate moves only when
            // a group opens; items on that day never start a group, however many there are.
            if (!prevCursorDate.isSameDay(MI.day)) {
                if (today.isSameWeek(MI.day)) {
                    beginNewGroup = true;
                    lastInCurrentWeek = true;
                } else {
                    // The 50-row limit is checked only when an item's day differs from the group's
                    // first day, so a group can pass 50 rows before it splits.
                    beginNewGroup = (!prevCursorDate.isSameMonth(MI.day)
                            || itemsCursor.getCount() >= 50
                            || lastInCurrentWeek);
                    lastInCurrentWeek = false;
                }

                if (beginNewGroup) {
                    itemsCursor = createItemsCursor();
                    itemsTarget = itemsCursor.getMutableCursor();
                    addGroupRow(cursor, MI.day.getTimeInMillis(), itemsCursor);
                    prevCursorDate.setTimeInMillis(MI.day.getTimeInMillis());
                }
            }

            ContentsCursor.fillMediaRow(itemsTarget, MI.item);

            Long time = MI.day.getTimeInMillis();
            cursor.setValue(cursor.getColumnIndexOrThrow("DATE_FROM"), time);
        }
        return new CursorWrapperEx(cursor);
    }

    /**
     * Runs SortedCursorTask on the given cursor and the media load at the same time and waits for
     * both; if the wait is interrupted or a task fails, it logs and returns the empty groups
     * cursor.
     */
    public static CursorWrapperEx buildGroupedCursor(ContentsCursor cursor) {
        final FutureTask<ContentsCursor> sortedCursorTask = new FutureTask<ContentsCursor>(new SortedCursorTask(cursor));
        PackageUtils.runInBackground(sortedCursorTask);

        final FutureTask<ArrayList<DatedItem>> loadUploadsTask = new FutureTask<ArrayList<DatedItem>>(() -> {
            return loadUploadInfos();
        });
        PackageUtils.runInBackground(loadUploadsTask);

        // list of all groups - one row per date group
        MemoryCursor groupsCursor = createGroupsCursor();

        ContentsCursor sortedCursor;
        HashMap sortedKeys;
        ArrayList<DatedItem> result;

        try {
            sortedCursor = sortedCursorTask.get();
            // A capacity of twice the row count keeps the default load factor from forcing a
            // resize.
            sortedKeys = new HashMap(sortedCursor.getCount() * 2);

            // names already in the cursor, mapped to their positions
            if (sortedCursor.moveToFirst()) {
                do {
                    String oldKey = sortedCursor.getName();
                    if (!TextUtils.isEmpty(oldKey)) {
                        // Keys are names with duplicate suffixes stripped, so rows can share a
                        // key, and the later position then overwrites the earlier one.
                        sortedKeys.put(FileUtils.stripDuplicateSuffix(oldKey),
                                sortedCursor.getPosition());
                    }
                } while (sortedCursor.moveToNext());
            }
            // Waited for only after the key map is built, so that work overlaps the background
            // media load.
            result = loadUploadsTask.get();
        } catch (InterruptedException | ExecutionException e) {
            if (e instanceof InterruptedException) {
                // Restores the interrupt flag, which is cleared when InterruptedException is
                // thrown.
                Thread.currentThread().interrupt();
            }
            Log.error("CameraProvider", e.getMessage(), e);
            return new CursorWrapperEx(groupsCursor);
        }

        // With nothing in either source, grouping is skipped.
        if (sortedCursor.getCount() == 0 && result.size() == 0) {
            return new CursorWrapperEx(groupsCursor);
        }

        PackageUtils.trace("Group by date", ()-> {
            groupByDate(result, sortedCursor, sortedKeys, groupsCursor);
        });

        return new CursorWrapperEx(groupsCursor);
    }

    /**
     * Wraps each media item as a DatedItem and sorts with GroupComparator; both grouping loops
     * depend on this order.
     */
    private static ArrayList<DatedItem> loadUploadInfos() {
        ArrayList<MediaStoreUtils.MediaItem> tempResult = MediaStoreUtils.getMediaItems();

        ArrayList<DatedItem> result = new ArrayList<>(tempResult.size());
        for (MediaStoreUtils.MediaItem item : tempResult) {
            DatedItem datedItem = new DatedItem(item);
            result.add(datedItem);
        }
        Collections.sort(result, GroupComparator.INSTANCE);
        return result;
    }
}
