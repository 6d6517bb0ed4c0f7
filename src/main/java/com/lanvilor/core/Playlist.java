package com.lanvilor.core;

import android.net.Uri;
import android.text.TextUtils;

import com.lanvilor.provider.CloudContract;

import java.util.Random;

/**
 * The tracks of the player, in the order of the list they were opened from, and the current one.
 * Navigation moves the current index and tells whether it moved.
 */
public final class Playlist {

    private ContentsCursor items = ContentsCursor.createEmptyCursor(0);
    private int index = -1;
    private boolean shuffle;
    private final Random random = new Random();

    public Playlist(ContentsCursor source) {
        if (source != null) {
            load(source, true);
        }
    }

    /**
     * Where the player's items live when no list is open: the files of the account.
     */
    public static Uri getDefaultUri() {
        return CloudContract.Files2.getFilesUri();
    }

    /**
     * Takes the rows of the source (only its audio files when audioOnly) and makes the source's
     * current row the current item.
     */
    public synchronized void load(ContentsCursor source, boolean audioOnly) {
        String current = source.isValidCursorState() ? source.getSourceId() : null;
        ContentsCursor loaded = ContentsCursor.createEmptyCursor(source.getCount());
        MemoryCursor buffer = loaded.getMutableCursor();
        int start = source.getPosition();
        try {
            if (source.moveToFirst()) {
                do {
                    String mime = source.getMimeType();
                    if (!audioOnly || (source.isFile() && mime != null && mime.startsWith("audio/"))) {
                        buffer.copyRow(source);
                    }
                } while (source.moveToNext());
            }
        } finally {
            source.moveToPosition(start);
        }
        items = loaded;
        index = indexOf(current);
        if (index < 0 && size() > 0) {
            index = 0;
        }
    }

    public synchronized int size() {
        return items.getCount();
    }

    public synchronized boolean isEmpty() {
        return size() == 0;
    }

    public synchronized int getIndex() {
        return index;
    }

    public synchronized void clear() {
        items = ContentsCursor.createEmptyCursor(0);
        index = -1;
    }

    public synchronized int indexOf(String sourceId) {
        if (!TextUtils.isEmpty(sourceId) && items.moveToFirst()) {
            do {
                if (TextUtils.equals(sourceId, items.getSourceId())) {
                    return items.getPosition();
                }
            } while (items.moveToNext());
        }
        return -1;
    }

    /**
     * Whether the cursor's current item is in this playlist.
     */
    public synchronized boolean containsCursor(ContentsCursor cursor) {
        return cursor.isValidCursorState() && indexOf(cursor.getSourceId()) >= 0;
    }

    public synchronized boolean moveTo(int position) {
        if (position >= 0 && position < size()) {
            index = position;
            return true;
        }
        return false;
    }

    private boolean onCurrent() {
        return index >= 0 && items.moveToPosition(index);
    }

    public synchronized String getCurrentSource() {
        return onCurrent() ? items.getSourceId() : null;
    }

    public synchronized boolean isCurrentOffline() {
        return onCurrent() && items.isOffline();
    }

    public synchronized String getCurrentFolderId() {
        return onCurrent() ? items.getParentId() : null;
    }

    /**
     * A copy of the current item (the caller closes it), or null.
     */
    public synchronized ContentsCursor getCurrentCursor() {
        return onCurrent() ? items.snapshot() : null;
    }

    /**
     * A copy of the whole list, on the current item.
     */
    public synchronized ContentsCursor getCursor() {
        ContentsCursor copy = items.copy(false);
        copy.moveToPosition(index);
        return copy;
    }

    public synchronized Playlist copy() {
        Playlist result = new Playlist(null);
        result.items = items.copy(false);
        result.index = index;
        result.shuffle = shuffle;
        return result;
    }

    /**
     * Rebuilds the list from what the filter writes to its buffer for each item; the current item
     * stays current while it is kept. True when the filter refreshed every item.
     */
    public synchronized boolean applyFilter(PlaylistFilter filter) {
        String current = getCurrentSource();
        ContentsCursor filtered = ContentsCursor.createEmptyCursor(size());
        MemoryCursor buffer = filtered.getMutableCursor();
        boolean refreshed = true;
        if (items.moveToFirst()) {
            do {
                refreshed &= filter.accept(items, buffer);
            } while (items.moveToNext());
        }
        items = filtered;
        int kept = indexOf(current);
        index = kept >= 0 ? kept : Math.min(index, size() - 1);
        return refreshed;
    }

    public synchronized void setShuffle(boolean shuffle) {
        this.shuffle = shuffle;
    }

    public synchronized boolean isShuffle() {
        return shuffle;
    }

    /**
     * Moves to the next item (a random other one in shuffle mode).
     */
    public synchronized boolean hasNextItem() {
        if (shuffle && size() > 1) {
            int next = random.nextInt(size() - 1);
            return moveTo(next >= index ? next + 1 : next);
        }
        return index + 1 < size() && moveTo(index + 1);
    }

    /**
     * Moves to the previous item.
     */
    public synchronized boolean hasPreviousItem() {
        return index > 0 && moveTo(index - 1);
    }

    /**
     * Moves to the last item: going back from the first wraps round to it.
     */
    public synchronized boolean canGoNext() {
        return moveTo(size() - 1);
    }

    /**
     * Moves to the first item: going on from the last wraps round to it.
     */
    public synchronized boolean canGoPrevious() {
        return moveTo(0);
    }

    /**
     * Stays on the current item, which plays again.
     */
    public synchronized boolean canRepeatOne() {
        return moveTo(index);
    }

    public interface PlaylistFilter {
        /**
         * Writes the item, as it is now, to the buffer if it stays; true when it was refreshed.
         */
        boolean accept(ContentsCursor item, MemoryCursor buffer);
    }
}
