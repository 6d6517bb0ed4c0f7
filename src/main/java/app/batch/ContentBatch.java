package app.batch;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.net.Uri;

import app.async.Threads;

import com.lanvilor.sdk.download.DownloadService;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

/**
 * Collects download provider writes and applies them together. With a flush delay set, the first
 * queued write schedules one flush after that delay, so bursts of updates become one batch;
 * without it, writes wait for an explicit flush.
 */
public class ContentBatch {
    private final ArrayList<ContentProviderOperation> operations = new ArrayList<>();
    private long flushDelayMillis;
    private boolean flushScheduled;

    public void setFlushDelay(long flushDelayMillis) {
        this.flushDelayMillis = flushDelayMillis;
    }

    public void queueInsert(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // An insert has no selection; the two arguments keep the shape of queueUpdate.
        queue(ContentProviderOperation.newInsert(uri).withValues(values).build());
    }

    public void queueUpdate(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        queue(ContentProviderOperation.newUpdate(uri).withValues(values).withSelection(selection, selectionArgs).build());
    }

    private synchronized void queue(ContentProviderOperation operation) {
        operations.add(operation);
        if (flushDelayMillis > 0 && !flushScheduled) {
            flushScheduled = true;
            Threads.getBackgroundExecutor().schedule(this::flush, flushDelayMillis, TimeUnit.MILLISECONDS);
        }
    }

    /**
     * Applies every queued write in one provider batch.
     */
    public void flush() {
        ArrayList<ContentProviderOperation> pending;
        synchronized (this) {
            flushScheduled = false;
            if (operations.isEmpty()) {
                return;
            }
            pending = new ArrayList<>(operations);
            operations.clear();
        }
        DownloadService.getInstance().getProvider().applyBatch(pending);
    }
}
