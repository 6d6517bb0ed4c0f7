/*
 * Keeps a size-bounded, least-recently-used cache of files in one directory, with a text journal
 * of CLEAN, DIRTY, REMOVE and READ lines from which the key index is rebuilt on the next start.
 * Opening only queues an init task on a single-thread executor; that task restores or replays the
 * journal into the access-ordered lruEntries map and sums the sizes of clean entries, so calls
 * made before it finishes may see an empty map. Writers get an Editor from edit(), write the
 * entry's file through its stream, then commit or abort, which marks the entry clean and adds its
 * length or removes it. Each journal write counts toward a cleanup that evicts old entries until
 * size fits maxSize and then compacts the journal. Where both locks are nested, lruEntries is
 * taken before journalLock.
 */
package com.lanvilor.cache;

import android.text.TextUtils;

import com.lanvilor.utils.LocalFileUtils;
import com.lanvilor.utils.Log;

import java.io.BufferedWriter;
import java.io.Closeable;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import util.StrictLineReader;

/**
 * Instances are made only through open(), which returns before the journal has been loaded.
 */
public final class DiskLruCache implements Closeable {
    private static final String TAG = "DiskLruCache";

    private static final String JOURNAL_FILE = "journal";
    private static final String JOURNAL_BACKUP_FILE = "journal.bkp";

    /**
     * First journal line; readJournal rejects any journal whose first line differs, and init then
     * deletes and recreates the cache.
     */
    private static final String MAGIC = "io.DiskLruCache";
    /**
     * Second journal line: version 1 journals are converted by readLegacyJournal and rewritten as
     * version 2, the only format rebuildJournal writes.
     */
    private static final String VERSION_1 = "1";
    private static final String VERSION_2 = "2";

    /**
     * Each journal line is a status word, one space and a safe key; only CLEAN and DIRTY lines
     * survive a rebuild.
     */
    private static final String CLEAN = "CLEAN";
    private static final String DIRTY = "DIRTY";
    private static final String REMOVE = "REMOVE";
    private static final String READ = "READ";

    /**
     * Empty marker file created in the cache directory on each fresh init; on Android it tells
     * media scanners to skip the folder.
     */
    private static final String NOMEDIA = ".nomedia";

    /**
     * After this many successful journal writes, writeJournalLine queues a cleanup, which also
     * compacts the journal.
     */
    private static final int CACHE_REVIEW_OPERATION_COUNT = 1024;

    private static final Charset UTF_8 = Charset.forName("UTF-8");
    // Guards the journal writer.
    private final Object journalLock = new Object();

    // Access-ordered entries, least recently used first.
    private final LinkedHashMap<String, Entry> lruEntries = new LinkedHashMap<String, Entry>(4096, 0.75f, true);
    /**
     * Append-mode writer opened lazily by getJournalWriter; rebuildJournal and close set it to
     * null so the next write reopens the current journal file.
     */
    private Writer journalWriter;

    private final File directory;
    private final File journalFile;
    /**
     * Counts every successful journal write since the last queued cleanup, not only redundant
     * ones, and is reset to zero when a cleanup is queued.
     */
    private final AtomicInteger redundantOpCount = new AtomicInteger(0);
    /**
     * Sum of the lengths of clean entries; a dirty entry is added only when completeEdit marks it
     * clean.
     */
    private final AtomicLong size = new AtomicLong(0L);
    /**
     * Starts at Long.MAX_VALUE, so nothing is evicted until setMaxSize lowers it.
     */
    private final AtomicLong maxSize = new AtomicLong(Long.MAX_VALUE);
    /**
     * Set once init builds or replays a journal; cleared when a journal write fails so init runs
     * again. The setters queue cleanup only while it is true.
     */
    private final AtomicBoolean initialized = new AtomicBoolean(false);
    /**
     * Minimum age, by the clean file's last-modified time, before trimToSize may evict an entry;
     * zero turns the age check off.
     */
    private long keepAliveMillis = 0L;

    /**
     * Core size 0, maximum 1 and an unbounded queue give at most one worker thread, so init,
     * cleanup and READ records run one at a time in submission order; the idle thread ends after
     * 60 seconds.
     */
    private final ThreadPoolExecutor executorService = new ThreadPoolExecutor(0, 1, 60L, TimeUnit.SECONDS,
            new LinkedBlockingQueue<>());

    private final Runnable cleanupRunnable = new Runnable() {
        @Override
        public void run() {
            trimToSize(DiskLruCache.this);
        }
    };
    /**
     * Holding both locks for the whole run makes other map and journal users wait until loading is
     * done.
     */
    private final Runnable initRunnable = new Runnable() {
        @Override
        public void run() {
            synchronized (lruEntries) {
                synchronized (journalLock) {
                    // A backup exists only if rebuildJournal stopped between moving the journal
                    // aside and renaming the temp file into place.
                    File backupFile = new File(directory, JOURNAL_BACKUP_FILE);
                    if (backupFile.exists()) {
                        if (journalFile.exists()) {
                            // If the journal file also exists just delete the backup file.
                            backupFile.delete();
                        } else {
                            try {
                                // No journal but a backup: the backup becomes the journal. If the
                                // rename fails the journal is still missing, and a fresh cache is
                                // built below.
                                renameFile(backupFile, journalFile, false);
                            } catch (IOException e) {
                                Log.warn(TAG, "Restore backup file fail");
                            }
                        }
                    }

                    // Prefer to pick up where we left off.
                    if (!directory.exists() || !directory.isDirectory() || !journalFile.exists()) {

                        // A missing directory, a path that is not a directory, or a missing
                        // journal starts an empty cache instead of a replay; if the directory
                        // cannot be created, nothing is written and initialized stays false.
                        if (directory.exists() || directory.mkdirs()) {
                            // No journal exists. We'll create a new empty cache.
                            try {
                                createNoMediaFile(DiskLruCache.this);
                                rebuildJournal();
                                initialized.set(true);
                            } catch (IOException e) {
                                Log.warn(TAG, "Rebuild journal fail");
                            }
                        }

                        return;
                    }

                    try {
                        // Replay rebuilds lruEntries from the journal, then processJournal drops
                        // empty entries and recomputes size.
                        readJournal(DiskLruCache.this);
                        processJournal(DiskLruCache.this);
                        initialized.set(true);
                        return;
                    } catch (IOException e) {
                        // The journal could not be read: delete and recreate the cache.
                        delete();
                        // delete() has already closed the writer and removed the directory tree,
                        // so the in-memory state is reset to match an empty cache.
                        lruEntries.clear();
                        size.set(0L);
                    }

                    // The directory was just deleted, so it is recreated before the marker and a
                    // fresh journal are written.
                    if (directory.exists() || directory.mkdirs()) {
                        try {
                            createNoMediaFile(DiskLruCache.this);
                            rebuildJournal();
                            initialized.set(true);
                        } catch (IOException e) {
                            Log.warn(TAG, "Rebuild journal fail");
                        }
                    }
                }
            }
        }
    };

    /**
     * Only stores the paths and queues init; no disk work happens on the calling thread.
     */
    private DiskLruCache(File directory) {

        Log.debug(TAG, "Init DiskLruCache: " + directory.getAbsolutePath());

        this.directory = directory;
        this.journalFile = new File(directory, JOURNAL_FILE);

        executorService.submit(initRunnable);
    }

    /**
     * Returned when an entry's file cannot be opened, so callers can still write. The bytes are
     * lost, and commit keeps the entry only if a file already exists at that path.
     */
    private static final OutputStream NULL_OUTPUT_STREAM = new OutputStream() {
        @Override
        public void write(int oneByte) {
            // Eat all writes silently. Nom nom.
        }
    };

    /**
     * Swallows checked exceptions but rethrows RuntimeException; null is ignored, so a writer that
     * was never opened is fine.
     */
    private static void closeQuietly(AutoCloseable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (RuntimeException rethrown) {
                throw rethrown;
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Absent files are ignored; a failed delete is only logged, never thrown.
     */
    private static void deleteFile(File file) {
        if (file.exists() && !file.delete()) {
            Log.warn(TAG, "Fail delete file: " + file.getName());
        }
    }

    /**
     * Reads the header, then dispatches on the version. Any IOException other than the end-of-file
     * signal propagates to init, which then wipes and recreates the cache.
     */
    static void readJournal(DiskLruCache cache) throws IOException {
        StrictLineReader reader = new StrictLineReader(new FileInputStream(cache.journalFile), UTF_8);
        try {
            if (!TextUtils.equals(reader.readLine(), MAGIC)) {
                throw new IOException("Bad journal header");
            }
            String version = reader.readLine();
            switch (version) {
                case VERSION_1:
                    cache.readLegacyJournal(reader);
                    break;
                case VERSION_2:
                    // Skip the blank header line
                    reader.readLine();
                    try {
                        // Lines are replayed until readLine throws EOFException, which ends the
                        // loop normally.
                        while (true) {
                            cache.processJournalLine(reader.readLine());
                        }
                    } catch (EOFException ignored) {
                        // Rewrite the journal if its last line is incomplete
                        if (reader.hasUnterminatedLine()) {
                            // A final line with no newline means the journal ended mid-write, so
                            // it is rewritten from the replayed entries.
                            cache.rebuildJournal();
                        }
                    }
                    break;
                default:
                    throw new IOException("Bad journal header");
            }
        } finally {
            closeQuietly(reader);
        }
    }

    /**
     * Sums the size of every replayed clean entry; entries with no file or an empty one
     * are dropped and their file deleted. A stale journal.tmp is removed first.
     */
    static void processJournal(DiskLruCache cache) {
        // A leftover journal.tmp from an interrupted rebuild is discarded before sizes are summed.
        deleteFile(new File(cache.directory, JOURNAL_FILE + ".tmp"));

        synchronized (cache.lruEntries) {
            // Size is recomputed from scratch: clean entries of 100 and 250 bytes give 350, while
            // a dirty entry that has bytes stays in the map but adds nothing.
            cache.size.set(0L);
            Iterator<Entry> iterator = cache.lruEntries.values().iterator();
            while (iterator.hasNext()) {
                Entry entry = iterator.next();
                // getLength reads the file when no length is cached, so zero here means the file
                // is missing or empty.
                if (entry.getLength() > 0L) {
                    if (entry.isClean()) {
                        cache.size.addAndGet(entry.getLength());
                    }
                } else {
                    iterator.remove();
                    deleteFile(entry.getCleanFile());
                }
            }
        }
    }

    /**
     * Failure is only logged; init goes on to write the journal.
     */
    static void createNoMediaFile(DiskLruCache cache) {
        File noMediaFile = new File(cache.directory, NOMEDIA);
        if (!noMediaFile.exists()) {
            try {
                noMediaFile.createNewFile();
            } catch (IOException e) {
                Log.error(TAG, e.getMessage(), e);
            }
        }
    }

    /**
     * Evicts in least-recently-used order until size is at or below maxSize, skipping entries
     * younger than keepAliveMillis. It then always rewrites the journal, which drops REMOVE and
     * READ history even when nothing was evicted.
     */
    public static void trimToSize(DiskLruCache cache) {
        Log.debug(TAG, "Run cleanupTask");
        Log.debug(TAG, "trim to size: " + "curSize=" + cache.size.get() + " maxSize=" + cache.maxSize.get());
        // Each pass removes at most one entry and restarts from the head, because remove() changes
        // the map under the iterator.
        while (cache.size.get() > cache.maxSize.get()) {
            synchronized (cache.lruEntries) {
                Iterator<Map.Entry<String, Entry>> iterator = cache.lruEntries.entrySet().iterator();
                if (iterator.hasNext()) {
                    boolean removed = false;
                    while (iterator.hasNext()) {
                        Map.Entry<String, Entry> next = iterator.next();
                        if (cache.keepAliveMillis > 0L) {
                            // An entry with no clean file has no age, so it is evicted whatever
                            // the timeout.
                            File cleanFile = next.getValue().getCleanFile();
                            if (cleanFile.exists()) {
                                long fileTimestamp = cleanFile.lastModified();
                                // With keepAliveMillis 60000 and a file modified 30000 ms ago,
                                // elapsed is 30000, which is at most 60000, so the entry is kept
                                // and the next one is tried.
                                long elapsedTime = System.currentTimeMillis() - fileTimestamp;
                                if (elapsedTime <= cache.keepAliveMillis) {
                                    // Still within the keep alive timeout
                                    continue;
                                }
                            }
                        }
                        // remove() lowers size, writes a REMOVE line and deletes the file; the
                        // lruEntries lock is reentrant, so calling it here is allowed.
                        cache.remove(next.getKey());
                        removed = true;
                        break;
                    }
                    if (!removed) {
                        // every entry is still within the keep alive timeout
                        break;
                    }
                } else {
                    // empty and no need to remove
                    break;
                }
            }
        }

        try {
            // Compacts the journal to one line per remaining entry; a failure is only logged.
            cache.rebuildJournal();
        } catch (IOException e) {
            Log.error(TAG, e.getMessage(), e);
        }
    }

    /**
     * Version 1 journals carry three more header lines. Each replayed entry's data file, named
     * with the key plus ".0", is renamed to the plain key, and the journal is then rewritten as
     * version 2.
     */
    private void readLegacyJournal(StrictLineReader reader) throws IOException {
        Log.info(TAG, "Load from old cache");
        // Skip the remaining header lines
        reader.readLine();
        reader.readLine();
        reader.readLine();
        try {
            while (true) {
                // processJournalLine returns null for REMOVE lines, which have no file to convert.
                Entry entry = processJournalLine(reader.readLine());
                if (entry != null) {
                    // Convert from old cache format
                    File cleanFile = entry.getCleanFile();
                    File oldCleanFile = new File(cleanFile.getAbsolutePath() + ".0");
                    if (oldCleanFile.exists()) {
                        // A failed rename is skipped; processJournal later drops the entry if no
                        // plain file exists.
                        if (oldCleanFile.renameTo(cleanFile)) {
                            Log.debug(TAG, "Rename old cache file: " + entry.key);
                        }
                    }
                }
            }
        } catch (EOFException ignored) {
            // End of file ends the replay, and the rewrite lets later starts take the VERSION_2
            // path.
            rebuildJournal();
        }
    }

    /**
     * Writes the whole current map to journal.tmp, then swaps it in through a backup, so a journal
     * or a journal.bkp exists at each step; init uses the backup if a crash leaves no journal.
     */
    private void rebuildJournal() throws IOException {
        Log.debug(TAG, "rebuildJournal");

        ArrayList<Entry> entries;
        synchronized (lruEntries) {
            // Snapshot under lruEntries so the map lock is not held during file I/O.
            entries = new ArrayList<>(lruEntries.values());
        }
        synchronized (journalLock) {
            // The open append writer points at the old journal file, which is about to be renamed,
            // so it is closed here and reopened lazily later.
            closeQuietly(journalWriter);
            journalWriter = null;
            File tmpJournalFile = new File(directory, JOURNAL_FILE + ".tmp");
            Writer writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(tmpJournalFile), UTF_8));
            try {
                writer.write(MAGIC);
                writer.write("\n");
                writer.write(VERSION_2);
                writer.write("\n");
                // Blank third header line, which readJournal skips for version 2.
                writer.write("\n");

                // Entries are written in LRU order, so replaying the file restores the same
                // eviction order without any READ lines.
                for (Entry entry : entries) {
                    if (entry.isClean()) {
                        writer.write(CLEAN + ' ' + entry.key + '\n');
                    } else {
                        writer.write(DIRTY + ' ' + entry.key + '\n');
                    }
                }

            } finally {
                // If writing fails, the exception propagates after closing and the existing
                // journal is left untouched.
                writer.close();
            }

            File journalBackupFile = new File(directory, JOURNAL_BACKUP_FILE);
            if (journalFile.exists()) {
                // Any old backup is deleted first, since File.renameTo can fail when the target
                // exists.
                renameFile(journalFile, journalBackupFile, true);
            }
            renameFile(tmpJournalFile, journalFile, false);
            journalBackupFile.delete();
        }
    }

    /**
     * Splits "STATUS key [extra]": status is the text before the first space, and the key runs to
     * the second space or line end, so "CLEAN img_1 123" gives CLEAN and img_1. A line with no
     * space is rejected.
     */
    private Entry processJournalLine(String line) throws IOException {
        int indexOfFirst = line.indexOf(' ');
        if (indexOfFirst == -1) {
            throw new IOException("unexpected journal line: " + line);
        }

        String status = line.substring(0, indexOfFirst);
        String key;

        int indexOfSecond = line.indexOf(' ', indexOfFirst + 1);
        if (indexOfSecond == -1) {
            key = line.substring(indexOfFirst + 1);
        } else {
            key = line.substring(indexOfFirst + 1, indexOfSecond);
        }

        return handleJournalLine(line, status, key);
    }

    /**
     * REMOVE deletes the key; any other status first gets or creates the entry.
     */
    private Entry handleJournalLine(String line, String status, String key) throws IOException {
        synchronized (lruEntries) {
            switch (status) {
                case REMOVE:
                    lruEntries.remove(key);
                    return null;
                default:
                    // handle later
                    break;
            }

            // In an access-ordered map this get already moves an existing key to the tail.
            Entry entry = (Entry) lruEntries.get(key);
            if (entry == null) {
                entry = new Entry(key);
                lruEntries.put(key, entry);
            }

            switch (status) {
                case CLEAN:
                    entry.clean = true;
                    break;
                case DIRTY:
                    entry.clean = false;
                    break;
                case READ:
                    // READ re-inserts the key as most recently used and leaves its clean flag as
                    // it is.
                    lruEntries.remove(key);
                    lruEntries.put(key, entry);
                    break;
                default:
                    throw new IOException("Unexpected journal line: " + line);
            }

            return entry;
        }
    }

    /**
     * Throws an IOException with no message when renameTo returns false.
     */
    private static void renameFile(File from, File to, boolean deleteDestination) throws IOException {
        if (deleteDestination) {
            deleteFile(to);
        }
        if (!from.renameTo(to)) {
            throw new IOException();
        }
    }

    /**
     * Opens in append mode, so new lines follow the existing journal contents.
     */
    private Writer getJournalWriter() throws FileNotFoundException {
        synchronized (journalLock) {
            if (journalWriter == null) {
                journalWriter = new BufferedWriter(
                        new OutputStreamWriter(new FileOutputStream(journalFile, true /*append*/), UTF_8));
            }
            return journalWriter;
        }
    }

    /**
     * Runs on the executor when queued by get(), so the READ line is written off the caller's
     * thread.
     */
    public static void recordRead(DiskLruCache cache, Entry entry) {
        cache.writeJournalLine(entry, READ);
    }

    /**
     * DIRTY, CLEAN and REMOVE lines are flushed at once so each state change reaches the file;
     * READ lines stay buffered until a later flush or close.
     */
    private void writeJournalLine(Entry entry, String status) {
        Log.debug(TAG, status + " " + entry.key);
        String action = entry.key;
        String line = status + ' ' + action + '\n';
        try {
            synchronized (journalLock) {
                Writer writer = getJournalWriter();
                writer.write(line);
                switch (status) {
                    case DIRTY:
                    case CLEAN:
                    case REMOVE:
                        writer.flush();
                        break;
                    case READ:
                        break;
                }
            }
        } catch (IOException e) {
            Log.error(TAG, e.getMessage(), e);
            // compareAndSet lets only the first failed write after a successful init queue a
            // re-init.
            if (initialized.compareAndSet(true, false)) {
                executorService.submit(initRunnable);
            }
            return;
        }

        // Cleanup is queued on the 1024th write since the last reset, or on any write while size
        // exceeds maxSize; with size at 5 MB and a 4 MB limit, the next successful write queues
        // it.
        synchronized (redundantOpCount) {
            if (redundantOpCount.incrementAndGet() >= CACHE_REVIEW_OPERATION_COUNT
                    || size.get() > maxSize.get()) {
                redundantOpCount.set(0);
                executorService.submit(cleanupRunnable);
            }
        }
    }

    /**
     * Journal lines are split on spaces and newlines, so those characters become '_': "my key"
     * becomes "my_key". Keys that differ only in those characters share one entry, and the key is
     * also the file name.
     */
    private static String toSafeKey(String key) {
        return key.replace(' ', '_')
                .replace('\n', '_')
                .replace('\r', '_');
    }

    public static DiskLruCache open(File directory) {
        return new DiskLruCache(directory);
    }

    public void scheduleCleanup() {
        executorService.submit(cleanupRunnable);
    }

    /**
     * Closing first aborts unfinished edits and releases the journal writer before the directory
     * tree is deleted.
     */
    public void delete() {
        close();

        LocalFileUtils.deleteRecursively(directory);
    }

    /**
     * Cleanup is queued only for a changed value and only after init; a value set earlier takes
     * effect at the next cleanup.
     */
    public void setKeepAliveTimeout(long timeout, TimeUnit unit) {
        long timeoutMillis = unit.toMillis(timeout);

        if (keepAliveMillis != timeoutMillis) {
            Log.debug(TAG, "Set keep alive timeout: " + timeoutMillis);

            keepAliveMillis = timeoutMillis;
            if (initialized.get()) {
                executorService.submit(cleanupRunnable);
            }
        }
    }

    /**
     * Lowering the limit below size makes the queued cleanup evict: with size 10 MB and a new max
     * of 8 MB, LRU entries go until at most 8 MB remain, unless keep-alive protects them.
     */
    public void setMaxSize(long maxSize) {
        if (this.maxSize.get() != maxSize) {
            Log.debug(TAG, "Set max size: " + maxSize);

            this.maxSize.set(maxSize);
            if (initialized.get()) {
                executorService.submit(cleanupRunnable);
            }
        }
    }

    /**
     * A new key gets an entry and a DIRTY line. For a key that is already clean, newEditor returns
     * null; a key still being edited returns its existing shared editor.
     */
    public Editor edit(String key) {
        key = toSafeKey(key);

        Entry entry;
        boolean isCreate = false;

        synchronized (lruEntries) {
            entry = (Entry) lruEntries.get(key);
            if (entry == null) {
                entry = new Entry(key);
                lruEntries.put(key, entry);
                isCreate = true;
            }
        }

        if (isCreate) {
            writeJournalLine(entry, DIRTY);
        }
        return entry.newEditor();
    }

    /**
     * Aborts each unfinished edit, which removes those entries and their files, then closes the
     * journal writer; clean entries are kept.
     */
    @Override
    public void close() {
        synchronized (lruEntries) {
            // Iterates a copy because abort removes entries from lruEntries.
            for (Entry entry : new ArrayList<>(lruEntries.values())) {
                Editor edit = entry.newEditor();
                if (edit != null) {
                    edit.abort();
                }
            }
        }

        synchronized (journalLock) {
            closeQuietly(journalWriter);
            journalWriter = null;
        }
    }

    /**
     * A successful edit whose file exists becomes clean and adds its length to size; otherwise the
     * entry is removed. A call on an already clean entry does nothing.
     */
    static void completeEdit(DiskLruCache cache, Editor editor, boolean success) {
        Entry entry = editor.entry;
        if (entry.isClean()) {
            Log.info(TAG, "Editor already committed");
            return;
        }

        // restoreFromFile returns false when no file was written, so a successful commit with no
        // file still removes the entry.
        if (success && entry.restoreFromFile()) {
            cache.size.addAndGet(entry.getLength());
            cache.writeJournalLine(entry, CLEAN);
        } else {
            cache.remove(entry.key);
        }
    }

    public long size() {
        return size.get();
    }

    public File getDirectory() {
        return directory;
    }

    /**
     * Gives a file only for a clean entry that passed get()'s checks; a dirty or unknown key gives
     * null.
     */
    public File getFile(String key) {
        final Entry entry = this.get(key);
        return entry != null && entry.isClean() ? entry.getCleanFile() : null;
    }

    /**
     * Returns false for an unknown key. A clean entry's length leaves size; for a dirty entry the
     * editor is dropped and size is untouched, since it was never added.
     */
    public boolean remove(String key) {
        Log.debug(TAG, "Remove key: " + key);
        key = toSafeKey(key);

        Entry entry = null;
        synchronized (lruEntries) {
            entry = (Entry) lruEntries.get(key);
            if (entry != null) {
                lruEntries.remove(key);
            }
        }

        if (entry != null) {
            if (entry.isClean()) {
                size.addAndGet(-entry.getLength());
            } else {
                entry.clearEditor();
            }

            writeJournalLine(entry, REMOVE);
            // Clean and dirty states share one file path, so this also discards partial writes.
            deleteFile(entry.getCleanFile());
            return true;
        }

        return false;
    }

    /**
     * A dirty entry is returned unchecked. A clean entry whose file is gone, not a regular file or
     * empty is removed and null returned; otherwise it becomes most recently used and a READ line
     * is queued.
     */
    public Entry get(String key) {
        key = toSafeKey(key);

        Entry entry;
        synchronized (lruEntries) {
            entry = (Entry) lruEntries.get(key);
        }
        if (entry != null && entry.isClean()) {

            final File file = entry.getCleanFile();
            if (!file.exists() || !file.isFile() || file.length() <= 0) {
                // key is already safe, and remove applies toSafeKey again, which leaves it
                // unchanged.
                remove(key);
                return null;
            }

            synchronized (lruEntries) {
                lruEntries.remove(key);
                lruEntries.put(key, entry);
            }

            executorService.execute(() -> recordRead(this, entry));
        }
        return entry;
    }

    /**
     * Per-key state: the data file is directory/key for both dirty and clean states, plus a cached
     * length, the clean flag and at most one editor.
     */
    @SuppressWarnings("WeakerAccess")
    public final class Entry {

        private final String key;

        /**
         * Zero means not yet known; getLength then reads the length from the file.
         */
        private long length = 0L;
        private boolean clean = false;
        private Editor currentEditor = null;

        Entry(String key) {
            this.key = key;
        }

        public Editor getEditor() {
            return currentEditor;
        }

        public void clearEditor() {
            currentEditor = null;
        }

        /**
         * Called at commit: records the file length and marks the entry clean; returns false and
         * changes nothing if no file exists.
         */
        public boolean restoreFromFile() {
            File file = getCleanFile();
            if (file.exists()) {
                length = file.length();
                clean = true;
                currentEditor = null;
                return true;
            }

            return false;
        }

        /**
         * A clean entry cannot be edited again; a dirty entry hands out one editor, reused on
         * later calls.
         */
        public Editor newEditor() {
            if (clean) {
                return null;
            }

            if (currentEditor == null) {
                currentEditor = new Editor(this);
            }

            return currentEditor;
        }

        public File getCleanFile() {
            return new File(directory, key);
        }

        /**
         * Only a non-zero length is cached, so a missing or empty file is checked again on each
         * call; a 4096-byte file returns 4096, and later calls skip the disk.
         */
        public long getLength() {
            if (length == 0L) {
                File file = getCleanFile();
                if (file.exists()) {
                    length = file.length();
                }
            }
            return length;
        }

        boolean isClean() {
            return clean;
        }
    }

    /**
     * Write handle for a dirty entry; its stream records failures in hasErrors instead of
     * throwing, and commit turns that into a removal.
     */
    public final class Editor {
        private final Entry entry;
        // True if the edit for this entry has failed.
        private boolean hasErrors;

        Editor(Entry entry) {
            this.entry = entry;
        }

        /**
         * Used by close() to discard an unfinished entry.
         */
        void abort() {
            completeEdit(DiskLruCache.this, this, false /*success*/);
        }

        /**
         * The entry stays only if there were no errors and its file exists; otherwise the entry
         * and its file are removed.
         */
        public void commit() {
            if (hasErrors) {
                completeEdit(DiskLruCache.this, this, false /*success*/);
                remove(entry.key); // The previous entry is stale.
            } else {
                completeEdit(DiskLruCache.this, this, true /*success*/);
            }
        }

        public Entry getEntry() {
            return entry;
        }

        /**
         * Returns an unbuffered output stream to write the entry's file. If the underlying output stream
         * encounters errors when writing to the filesystem, this edit will be aborted when {@link #commit} is called.
         * The returned output stream does not throw IOExceptions.
         */
        public OutputStream newOutputStream() {
            if (entry.isClean()) {
                Log.warn(TAG, "Editor already committed");
                return null;
            }

            // Writes straight to the final path and truncates any existing file; commit later
            // marks the entry clean.
            File dirtyFile = entry.getCleanFile();
            FileOutputStream outputStream;
            try {
                outputStream = new FileOutputStream(dirtyFile);
            } catch (FileNotFoundException e) {
                // Discard the writes when the file can't be opened.
                return NULL_OUTPUT_STREAM;
            }

            return new FaultHidingOutputStream(outputStream);
        }

        /**
         * Turns each IOException into hasErrors, so writers never see I/O failures while writing.
         */
        private class FaultHidingOutputStream extends FilterOutputStream {
            FaultHidingOutputStream(OutputStream out) {
                super(out);
            }

            @Override
            public void close() {
                try {
                    out.close();
                } catch (IOException e) {
                    hasErrors = true;
                }
            }

            @Override
            public void flush() {
                try {
                    out.flush();
                } catch (IOException e) {
                    hasErrors = true;
                }
            }

            @Override
            public void write(int oneByte) {
                try {
                    out.write(oneByte);
                } catch (IOException e) {
                    hasErrors = true;
                }
            }

            /**
             * Overridden so bulk writes reach the file stream in one call; FilterOutputStream's
             * own version writes byte by byte.
             */
            @Override
            public void write(byte[] buffer, int offset, int length) {
                try {
                    out.write(buffer, offset, length);
                } catch (IOException e) {
                    hasErrors = true;
                }
            }
        }
    }

}
