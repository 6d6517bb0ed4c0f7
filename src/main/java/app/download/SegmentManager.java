/*
 * Splits a task's byte range into segment rows, stores them through the DownloadService content
 * provider, and reads, updates and deletes them by task id. A lazily created singleton also owns
 * the thread pool that segment work runs on, sized from DownloadConfig. It also owns a delayed
 * ContentBatch, so progress writes are queued instead of sent one at a time. createSegments needs
 * the task to have a non-null task id and its size set. Every read builds new Segment objects from
 * the cursor.
 */
package app.download;

import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.lanvilor.sdk.download.DownloadService;
import com.lanvilor.sdk.download.core.DownloadState;
import com.lanvilor.sdk.download.database.SegmentCursor;

import app.batch.ContentBatch;
import app.download2.TaskError;
import app.download3.SegmentUris;
import text.MessageBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class SegmentManager {
    private static SegmentManager instance = null;
    /**
     * Selection for progress writes. The row's state must equal DOWNLOADING.getState() and its
     * stored loaded_size must be below the new value, so a late, smaller update cannot overwrite a
     * larger one.
     */
    private static final String unfinishedSelection = ("state = " + DownloadState.DOWNLOADING.getState() + " AND " + "loaded_size" + " < ?");
    private final ThreadPoolExecutor executor;
    private final ContentBatch storage;

    private SegmentManager() {
        ThreadFactory threadFactory = new ThreadFactory() {
            private final AtomicInteger threadNumber = new AtomicInteger(1);

            @Override
            public Thread newThread(Runnable runnable) {
                StringBuilder builder = MessageBuilder.create("SegmentThread #");
                builder.append(this.threadNumber.getAndIncrement());
                return new Thread(runnable, builder.toString());
            }
        };
        // Idle threads exit after 60 seconds, core ones included through allowCoreThreadTimeOut
        // below, so an idle pool holds no threads.
        this.executor = new ThreadPoolExecutor(DownloadConfig.getCoreThreadCount(), DownloadConfig.getSegmentThreadCount(), 60, TimeUnit.SECONDS, new LinkedBlockingQueue(), threadFactory);
        this.storage = new ContentBatch();
        this.storage.setFlushDelay(1000);
        this.executor.allowCoreThreadTimeOut(true);
    }

    /**
     * _id is put only when the segment has one, which leaves id assignment to the provider on
     * insert. error_info is null when there is no error, and state is stored as the enum's integer
     * code.
     */
    private static ContentValues toContentValues(Segment segment) {
        ContentValues contentValues = new ContentValues(16);
        if (segment.getSegmentId() != null) {
            contentValues.put("_id", segment.getSegmentId());
        }
        contentValues.put("task_id", Long.valueOf(segment.getTaskId()));
        contentValues.put("begin", Long.valueOf(segment.getBegin()));
        contentValues.put("end", Long.valueOf(segment.getEnd()));
        contentValues.put("loaded_size", Long.valueOf(segment.getLoadedSize()));
        contentValues.put("state", Integer.valueOf(segment.getState().getState()));
        contentValues.put("last_updated_time", Long.valueOf(segment.getLastUpdatedTime()));
        contentValues.put("error_info", segment.getErrorInfo() != null ? segment.getErrorInfo().toString() : null);
        return contentValues;
    }

    /**
     * error_info is parsed only for ERROR rows, so any text on rows in other states is ignored and
     * errorInfo stays null. The cursor must already be on a row; the caller advances it.
     */
    private static Segment readSegment(SegmentCursor segmentCursor) {
        Segment segment = new Segment(Long.valueOf(segmentCursor.getLong(segmentCursor.getColumnIndexOrThrow("task_id"))));
        segment.setSegmentId(Long.valueOf(segmentCursor.getLong(segmentCursor.getColumnIndexOrThrow("_id"))));
        segment.setState(DownloadState.getDownloadState(segmentCursor.getInt(segmentCursor.getColumnIndexOrThrow("state"))));
        if (segment.getState() == DownloadState.ERROR) {
            segment.setErrorInfo(TaskError.parse(segmentCursor.getString(segmentCursor.getColumnIndexOrThrow("error_info"))));
        }
        segment.setBegin(Long.valueOf(segmentCursor.getLong(segmentCursor.getColumnIndexOrThrow("begin"))));
        segment.setEnd(Long.valueOf(segmentCursor.getLong(segmentCursor.getColumnIndexOrThrow("end"))));
        segment.setLoadedSize(Long.valueOf(segmentCursor.getLong(segmentCursor.getColumnIndexOrThrow("loaded_size"))));
        segment.setLastUpdatedTime(segmentCursor.getLong(segmentCursor.getColumnIndexOrThrow("last_updated_time")));
        return segment;
    }

    /**
     * Rounds up, so 10 and 4 give 3 while 8 and 4 give 2. A zero divisor throws
     * ArithmeticException.
     */
    private static long divideCeil(long dividend, long divisor) {
        long quotient = (long) (dividend / divisor);
        return dividend % divisor != 0 ? quotient + 1 : quotient;
    }

    /**
     * Rounds up to a multiple of 4096, so 5000 gives 8192 while 4096 and 0 stay as they are.
     */
    private static long alignToBlock(long value) {
        return value % 4096 != 0 ? 4096 * divideCeil(value, 4096) : value;
    }

    public static SegmentManager getInstance() {
        if (instance == null) {
            synchronized (SegmentManager.class) {
                if (instance == null) {
                    instance = new SegmentManager();
                }
            }
        }
        return instance;
    }

    /**
     * Rows are stored as IN_QUEUE with nothing loaded. The Segment objects built here are not
     * returned, so callers read them back with getSegmentsForTask to learn their ids.
     */
    public void createSegments(DownloadTask downloadTask) {
        long size = downloadTask.getSize();
        // A size of zero or less gets one open-ended row, begin 0 and end -1, inserted at once.
        // Its id is set only on this local object.
        if (size <= 0) {
            Segment segment = new Segment(downloadTask.getTaskId());
            segment.setLastUpdatedTime(System.currentTimeMillis());
            segment.setBegin(0);
            segment.setEnd(-1);
            Uri insert = DownloadService.getInstance().getProvider().insert(SegmentUris.getSegmentUri(), toContentValues(segment));
            if (insert != null) {
                segment.setSegmentId(Long.valueOf(Long.parseLong(insert.getLastPathSegment())));
            }
        } else {
            long segmentSize = DownloadConfig.getMinSegmentSize();
            // A file no larger than the minimum segment size skips this block and becomes one
            // segment, because the loop clamps end to size - 1.
            if (!(size <= 0 || size <= segmentSize)) {
                // Defaults with 4 processors are 5 connections, cache 20971520 and minimum
                // 2097152. For size 10000000 the count is 1, which is below 5. 10000000 / 5 aligns
                // to 2002944, which is under the minimum, so the count becomes 4. The segment size
                // then aligns to 2502656, giving rows that end at 2502655, 5005311, 7507967 and
                // 9999999.
                long segmentCount = divideCeil(size, alignToBlock(DownloadConfig.getMaxCacheSize()));
                if (segmentCount < ((long) DownloadConfig.getMaxConnections())) {
                    segmentSize = alignToBlock(divideCeil(size, (long) DownloadConfig.getMaxConnections()));
                    if (segmentSize >= DownloadConfig.getMinSegmentSize()) {
                        segmentCount = 0;
                    } else {
                        // size exceeds the minimum here, so this count is at least 1 and the
                        // divideCeil below never divides by zero.
                        segmentCount = (int) (size / DownloadConfig.getMinSegmentSize());
                        segmentSize = 0;
                    }
                } else {
                    // Here there are at least as many cache-sized pieces as connections. For
                    // example, 209715200 bytes gives a count of 10 and segments of 20971520.
                    segmentSize = 0;
                }
                if (segmentSize == 0) {
                    segmentSize = alignToBlock(divideCeil(size, segmentCount));
                }
            }
            ContentBatch batch = new ContentBatch();
            long begin = 0;
            while (begin < size) {
                Segment segment = new Segment(downloadTask.getTaskId());
                segment.setLastUpdatedTime(System.currentTimeMillis());
                segment.setBegin(begin);
                long end = (begin + segmentSize) - 1;
                // The clamp keeps the last range inside the file. Each begin follows the previous
                // end, so the ranges cover 0 to size - 1 with no gap or overlap.
                if (end >= size) {
                    end = size - 1;
                }
                segment.setEnd(end);
                StringBuilder builder = MessageBuilder.create("Create segment: ");
                builder.append(segment.toString());
                Log.d("SegmentProcessor", builder.toString());
                batch.queueInsert(SegmentUris.getSegmentUri(), toContentValues(segment), null, null);
                begin = end + 1;
            }
            // Every insert from this branch is queued on the local batch, and nothing is stored
            // until this flush runs.
            batch.flush();
        }
    }

    public void deleteSegments(Long taskId) {
        // Removes every segment row of the task. taskId must be non-null, since its toString
        // builds the argument.
        DownloadService.getInstance().getProvider().delete(SegmentUris.getSegmentUri(), "task_id=?", new String[]{taskId.toString()});
    }

    public ThreadPoolExecutor getExecutor() {
        return this.executor;
    }

    /**
     * Returns an empty list when the provider gives no cursor or no rows. The finally block closes
     * the cursor on every path, including when readSegment throws. SegmentCursor wraps the same
     * cursor, so each moveToNext changes the row it reads.
     */
    public List<Segment> getSegmentsForTask(Long taskId) {
        Cursor query = DownloadService.getInstance().getProvider().query(SegmentUris.getSegmentUri(), null, "task_id=?", new String[]{String.valueOf(taskId.longValue())}, null);
        if (query != null) {
            try {
                if (query.moveToFirst()) {
                    ArrayList segments = new ArrayList(query.getCount());
                    SegmentCursor segmentCursor = new SegmentCursor(query);
                    do {
                        segments.add(readSegment(segmentCursor));
                    } while (query.moveToNext());
                    return segments;
                }
            } finally {
                query.close();
            }
        }
        return new ArrayList();
    }

    /**
     * Works like getSegmentsForTask but leaves out rows whose state equals COMPLETED's code.
     * ERROR, PAUSED and all other states are still returned.
     */
    public List<Segment> getUnfinishedSegments(Long taskId) {
        String[] selectionArgs = {String.valueOf(taskId.longValue()), String.valueOf(DownloadState.COMPLETED.getState())};
        Cursor query = DownloadService.getInstance().getProvider().query(SegmentUris.getSegmentUri(), null, "task_id=? AND state!=?", selectionArgs, null);
        if (query != null) {
            try {
                if (query.moveToFirst()) {
                    ArrayList segments = new ArrayList(query.getCount());
                    SegmentCursor segmentCursor = new SegmentCursor(query);
                    do {
                        segments.add(readSegment(segmentCursor));
                    } while (query.moveToNext());
                    return segments;
                }
            } finally {
                query.close();
            }
        }
        return new ArrayList();
    }

    /**
     * Stamps the current time, then writes every column straight to the provider instead of
     * through the batch. The segment must have an id, or getSegmentId().longValue() throws.
     */
    public void updateSegment(Segment segment) {
        segment.setLastUpdatedTime(System.currentTimeMillis());
        DownloadService.getInstance().getProvider().update(ContentUris.withAppendedId(SegmentUris.getSegmentUri(), segment.getSegmentId().longValue()), SegmentManager.toContentValues(segment), null, null);
    }

    /**
     * Queued on the shared delayed batch rather than written at once, so the stored row can trail
     * the live segment until the batch flushes. Only loaded_size and the timestamp change; the row
     * keeps its state.
     */
    public void updateProgress(long segmentId, long loadedSize) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("loaded_size", Long.valueOf(loadedSize));
        contentValues.put("last_updated_time", Long.valueOf(System.currentTimeMillis()));
        this.storage.queueUpdate(ContentUris.withAppendedId(SegmentUris.getSegmentUri(), segmentId), contentValues, unfinishedSelection, new String[]{String.valueOf(loadedSize)});
    }
}
