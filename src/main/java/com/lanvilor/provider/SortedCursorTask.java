/*
 * Reorders a ContentsCursor's records by descending day and, within a day, by descending name.
 * call() walks the cursor once and records each row's position, media date and name as a
 * PositionedKey, then sorts that list with RecordDateComparator. It passes the sorted list, the
 * source and a new empty cursor of the same size to tasks.CursorTask under a PackageUtils.trace
 * step, and returns the new cursor. With zero or one records, the original cursor is returned
 * unchanged.
 */
package com.lanvilor.provider;

import com.lanvilor.core.ContentsCursor;
import com.lanvilor.sdk.wrapper.utils.PackageUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Сортирует записи курсора по дате и ключу.
 *
 * @see #call()
 */
public final class SortedCursorTask implements Callable {

    public final ContentsCursor cursor;

    public SortedCursorTask(final ContentsCursor cursor) {
        this.cursor = cursor;
    }

    @Override
    public final Object call() {
        ContentsCursor result = cursor;
        final ContentsCursor source = cursor;

        if (source.getCount() > 1) {
            ArrayList<CursorDateGrouper.PositionedKey> dateList = new ArrayList<>(source.getCount());

            // The cursor must be positioned on its first row before reading; the do-while is safe
            // here because the count is above 1, and the walk leaves the source past its last row.
            source.moveToFirst();
            do {
                // запоминаем позицию, дату и ключ записи
                dateList.add(new CursorDateGrouper.PositionedKey(
                        source.getPosition(),
                        source.getMediaDate(),
                        source.getName()
                ));
            } while (source.moveToNext());
            Collections.sort(dateList, RecordDateComparator.INSTANCE);

            // копируем записи в новый курсор в отсортированном порядке
            final ContentsCursor ordered = ContentsCursor.createEmptyCursor(source.getCount());
            PackageUtils.trace("Copy sorted records", new tasks.CursorTask(ordered, dateList, source, 2));
            result = ordered;
        }

        return result;
    }
}
