/*
 * Manages one DiskLruCache per CacheType, each in its own folder under the app's external cache
 * directory, and stores, looks up, copies and evicts files in them by string key. initCaches must
 * open the caches before lookups find anything. Until then, and whenever a cache folder
 * disappears, getCache returns null and callers get null, 0 or false. The static initPending flag
 * and read-write lock are shared by every instance. initCaches and clearAll hold the write lock,
 * while getFile, findFile, putBitmap, copyFile and setCacheSize hold the read lock. Keys come from
 * buildFileName (id plus a file-type suffix) or buildKey (hashed id plus link).
 */
package com.lanvilor.cache;


import app.dispatch.IntentDispatchTask;

import settings.FileCacheFactory;

import android.graphics.Bitmap;


import org.apache.commons.io.FileUtils;

import com.lanvilor.sdk.wrapper.utils.GoogleAnalyticsUtils;
import com.lanvilor.sdk.wrapper.utils.PackageUtils;
import com.lanvilor.utils.LocalFileUtils;
import com.lanvilor.utils.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Hashtable;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class FileCache{
    /**
     * True until initCaches has opened every cache. getCache sets it back to true when it finds a
     * cache folder missing, so true also means a re-initialization is already queued.
     */
    static private AtomicBoolean initPending = new AtomicBoolean(true);
    private static final ReentrantReadWriteLock cacheLock = new ReentrantReadWriteLock();
    /**
     * Hashtable synchronizes each get and put, so lookups outside the lock still see whole map
     * entries.
     */
    private final Map<CacheType,DiskLruCache> caches = new Hashtable<>();

    /**
     * Does its work once: after a full open it clears initPending, and later calls return at once.
     * If opening any type throws, the flag stays true, types opened before the failure stay
     * registered, and the next call reopens all of them.
     */
    public static void initCaches(FileCache cache) {
        cacheLock.writeLock().lock();
        try {
            if (!initPending.get()) {
                return;
            }
            for (CacheType type : CacheType.values()) {
                cache.openCache(type);
            }
            initPending.set(false);
        } catch (IOException e) {
            Log.error("FileCache", e.getMessage(), e);
        } finally {
            cacheLock.writeLock().unlock();
        }
    }

    private DiskLruCache getCache(CacheType type) {
        DiskLruCache cache = caches.get(type);
        // A cache counts as open only if it is registered and its folder still exists on disk.
        boolean isOpened = cache != null
                && cache.getDirectory() != null && cache.getDirectory().exists();
        // A missing cache folder triggers a single background re-initialization
        if (!isOpened && initPending.compareAndSet(false,true)) {
            // Nothing here clears initPending again; only a successful initCaches does, so no
            // second task is queued in the meantime.
            PackageUtils.runInBackground(new IntentDispatchTask(this, 2));
        }
        return isOpened ? cache : null;
    }

    /**
     * The id is reduced to its hex hashCode: buildKey("abc", "x") gives "17862_x". A negative hash
     * gives eight hex digits, and a null id throws NullPointerException.
     */
    public static String buildKey(String id,String link) {
        return Integer.toHexString(id.hashCode()) + "_" + link;
    }

    /**
     * Synchronized on the class; returns whatever FileCacheFactory supplies for the app context.
     */
    public static synchronized FileCache getInstance() {
        return FileCacheFactory.get(PackageUtils.getAppContext());
    }

    /**
     * Example: buildFileName("abc", CacheFileType.PREVIEW) gives "abc_preview".
     */
    public static String buildFileName(String id, CacheFileType type) {
        return new StringBuilder(id).append("_").append(type.getCacheFileExt()).toString();
    }

    /**
     * true selects SEARCH and false selects USER. CacheUtils.getCacheFile passes the pending tag
     * for one lookup and its negation for the other.
     */
    public static CacheType getCacheType(boolean isMine) {
        return isMine ? CacheType.SEARCH : CacheType.USER;
    }

    /**
     * Takes only the read lock, so it can run alongside lookups but not during initCaches or
     * clearAll. A cache that is not open is skipped without notice.
     */
    public static void setCacheSize(FileCache cache,CacheType type, long sizeLimit) {
        cacheLock.readLock().lock();
        try {
            DiskLruCache lruCache = cache.getCache(type);
            if (lruCache != null) {
                lruCache.setMaxSize(sizeLimit);
            }
        } finally {
            cacheLock.readLock().unlock();
        }
    }

    /**
     * Creates the folder and registers a new DiskLruCache for the type, replacing any earlier one
     * in the map. USER gets the user share of the CacheUtils limit, SEARCH gets the reserved
     * share, and EXPORT gets a fixed 134217728 bytes. A failed mkdirs throws before anything is
     * registered.
     */
    private void openCache(CacheType type) throws IOException {
        File rootDirectory = PackageUtils.getAppContext().getExternalCacheDir();
        File cacheDirectory = new File(rootDirectory,type.getFolderName());
        if(!LocalFileUtils.mkdirs(cacheDirectory.getPath())) {
            throw new IOException(new StringBuilder("Can't create cache folder: ")
                    .append(cacheDirectory.getPath()).toString());
        }
        DiskLruCache implement = DiskLruCache.open(cacheDirectory);
        long maxSize;
        switch(type) {
        case USER:
            maxSize = CacheUtils.getUserCacheSize();
            break;
        case SEARCH:
            maxSize = CacheUtils.getReservedCacheSize();
            break;
        default:
            maxSize = 134217728L;
        }
        implement.setMaxSize(maxSize);
        implement.setKeepAliveTimeout(0,TimeUnit.HOURS);
        implement.scheduleCleanup();
        caches.put(type,implement);
    }

    /**
     * Compresses as WebP at quality 80 through a buffered stream that is closed even if
     * compression throws. Returns false without writing when the editor gives no stream, and the
     * caller then aborts the edit.
     */
    private boolean writeBitmap(Bitmap content,DiskLruCache.Editor editor) throws IOException {
        boolean saved = false;
        OutputStream out = editor.newOutputStream();
        if(out != null) {
            out = new BufferedOutputStream(out);
            try {
                saved = content.compress(Bitmap.CompressFormat.WEBP, 80, out);
                } finally {
                    out.close();
                }
        }
        return saved;
    }

    /**
     * Only calls abort on the entry's current editor, if one exists; evict is the method that
     * calls cache.remove. No lock is taken here.
     */
    public void remove(String id, CacheType type) {
        DiskLruCache cache = getCache(type);
        if(cache != null) {
            DiskLruCache.Entry entry = cache.get(id);
            if(entry != null) {
                DiskLruCache.Editor editor = entry.getEditor();
                if(editor != null) {
                    editor.abort();
                }
            }
        }
    }

    /**
     * Each type is deleted and reopened under its own write-lock hold, so lookups can run between
     * types. A type that was not open is still opened. An IOException from delete skips the reopen
     * for that type and is logged only at debug level.
     */
    public void clearAll() {
        for (CacheType type : CacheType.values()) {
            cacheLock.writeLock().lock();
            try {
                DiskLruCache cache = getCache(type);
                try {
                    if (cache != null) {
                        cache.delete();
                    }
                openCache(type);
                } catch(IOException e) {
                    Log.debug("FileCache",e.getMessage(),e);
                }
            } finally {
                cacheLock.writeLock().unlock();
            }
        }
    }

    /**
     * Counterpart of remove: commits the entry's current editor, if any. This is how an edit
     * started by findFile or createFile is finished.
     */
    public void refresh(String id, CacheType type) {
        DiskLruCache cache = getCache(type);
        if(cache != null) {
            DiskLruCache.Entry entry = cache.get(id);
            if(entry != null) {
                DiskLruCache.Editor editor = entry.getEditor();
                if(editor != null) {
                    editor.commit();
                }
            }
        }
    }

    /**
     * Package-private and lock-free; CacheUtils uses it to measure the USER and SEARCH folders.
     */
    File getDirectory(CacheType type) {
        DiskLruCache cache = getCache(type);
        return cache != null ? cache.getDirectory() : null;
    }

    public long getSize(CacheType type) {
        DiskLruCache cache = getCache(type);
        return cache != null ? cache.size() : 0;
    }

    /**
     * A zero-length file counts as a miss, so a path that findFile handed out but nothing has
     * written to yet is not returned. An IllegalStateException from the cache is logged, reported
     * to analytics and turned into null.
     */
    public File getFile(String id, CacheType type) {
        cacheLock.readLock().lock();
        try {
            File file;
            try {
                DiskLruCache cache = getCache(type);
                return (cache != null
                        && (file = cache.getFile(id)) != null
                        && file.length() > 0)
                        ? file
                        : null;
            } catch (IllegalStateException ex) {
                Log.error("FileCache","getFile fail: ",ex);
                GoogleAnalyticsUtils.getInstance().trackThrowable(ex);
                return null;
            }
        } finally {
            cacheLock.readLock().unlock();
        }
    }

    /**
     * Returns the clean-file path of an existing entry, or starts an edit to create one when the
     * key is new. That edit is left open for the caller to end with commit or discard, and the
     * returned file may not exist yet. Returns null when the cache is not open or edit gives no
     * editor.
     */
    public File findFile(String id, CacheType type) {
        cacheLock.readLock().lock();
        try {
            File file = null;
            DiskLruCache cache = getCache(type);
            if (cache != null) {
                DiskLruCache.Entry entry = cache.get(id);
                if (entry == null) {
                    DiskLruCache.Editor editor = cache.edit(id);
                    if (editor != null) {
                        entry = editor.getEntry();
                    }
                }
                if (entry != null) {
                    file = entry.getCleanFile();
                }
            }
            return file;
        } finally {
            cacheLock.readLock().unlock();
        }
    }

    /**
     * Commits only when writeBitmap reports success and aborts otherwise, so a failed compression
     * never leaves a committed entry. Returns false when the cache is closed or no editor is
     * available.
     */
    public boolean putBitmap(String id,Bitmap image,CacheType type) {
        cacheLock.readLock().lock();
        try {
            boolean putSuccess = false;
            DiskLruCache cache = getCache(type);
            if (cache != null) {
                DiskLruCache.Editor editor = null;
                try {
                    editor = cache.edit(id);
                    if (editor != null && writeBitmap(image, editor)) {
                        editor.commit();
                        putSuccess = true;
                    } else if (editor != null){
                        editor.abort();
                    }
                } catch (IOException ex) {
                    Log.error("FileCache", ex.getMessage(), ex);
                    editor.abort();
                }
            }
            return putSuccess;
        } finally {
            cacheLock.readLock().unlock();
        }
    }

    /**
     * Removes the entry through the cache itself, unlike remove, which only aborts an editor. No
     * lock is taken.
     */
    public void evict(String id,CacheType type) {
        DiskLruCache cache = getCache(type);
        if(cache != null) {
            cache.remove(id);
        }
    }

    /**
     * Moves every file-type variant of one id to another. copyFiles("a", "b", USER) moves
     * "a_cache" to "b_cache", "a_preview" to "b_preview", and so on for all 13 CacheFileType
     * values. copyFile skips variants that are missing under copyId.
     */
    public void copyFiles(String copyId, String pasteId,CacheType type) {
        for(CacheFileType fileType : CacheFileType.values()) {
            copyFile(buildFileName(copyId,fileType),
                     buildFileName(pasteId,fileType),type);
        }
    }

    /**
     * Works as a move: the source must already be cached, and the target is either an existing
     * cached file or a new entry opened by edit. After a successful copy the source entry is
     * removed. The target file is deleted before copying, so an existing target is gone if the
     * copy fails, while a new entry's edit is aborted instead. Nothing happens if edit gives no
     * editor.
     */
    public void copyFile(String copyId, String pasteId,CacheType type) {
        cacheLock.readLock().lock();
        try {
            DiskLruCache cache = getCache(type);
            if (cache != null) {
                File copyFile = cache.getFile(copyId);
                if (copyFile != null) {
                    DiskLruCache.Editor editor = null;
                    File tempFile = cache.getFile(pasteId);
                    if (tempFile == null) {
                        editor = cache.edit(pasteId);
                        if (editor != null) {
                            tempFile = editor.getEntry().getCleanFile();
                        }
                    }
                    if (tempFile != null) {
                        FileUtils.deleteQuietly(tempFile);
                        try {
                            FileUtils.copyFile(copyFile, tempFile);
                            if (editor != null) {
                                editor.commit();
                            }
                            cache.remove(copyId);
                        } catch (IOException e) {
                            Log.debug("FileCache", e.getMessage(), e);
                            if (editor != null) {
                                editor.abort();
                            }
                        }
                    }
                }
            }
        } finally {
            cacheLock.readLock().unlock();
        }
    }

    /**
     * Each value's text is the suffix that buildFileName appends after an underscore, so one id
     * maps to one key per variant.
     */
    public enum CacheFileType {
        FILE_CACHE("cache"),
        PREVIEW("preview"),
        PREVIEW_TMP("preview_tmp"),
        THUMBNAIL_XSMALL("thumb_xsmall"),
        THUMBNAIL_SMALL("thumb_small"),
        THUMBNAIL_SMEDIUM("thumb_smedium"),
        THUMBNAIL_MEDIUM("thumb_medium"),
        THUMBNAIL_LARGE("thumb_large"),
        THUMBNAIL_XLARGE("thumb_xlarge"),
        THUMBNAIL_BLUR("thumb_blur"),
        THUMBNAIL_BLUR_NOTIFICATION("thumb_blur_notif"),
        USER_AVATAR("avatar"),
        ADS_DEFAULT("ads");

        private String cacheFileExt;
        private CacheFileType(String ext) {
            cacheFileExt = ext;
        }

        public String getCacheFileExt() {
            return cacheFileExt;
        }
    }

    /**
     * Each value's text is the folder name under the external cache directory. getCacheType maps
     * only to USER and SEARCH; EXPORT is used by CacheUtils.getExportFile.
     */
    public enum CacheType {
        USER("user"),
        SEARCH("search"),
        EXPORT("exported");

        private String folderName;
        private CacheType(String name) {
            folderName = name;
        }

        public String getFolderName() {
            return folderName;
        }
    }

    public static String getCacheKey(String id, CacheFileType type) {
        // Same result as buildFileName.
        return buildFileName(id, type);
    }

    public static String getFilePath(String id, String link) {
        // Same result as buildKey; the result is a cache key, not a filesystem path.
        return buildKey(id, link);
    }

    /** Opens a writable file for the entry (see findFile); commit or discard ends the edit. */
    public File createFile(String id, CacheType type) {
        return findFile(id, type);
    }

    public void commit(String id, CacheType type) {
        // Ends an edit started by findFile or createFile by committing it through refresh.
        refresh(id, type);
    }

    public void discard(String id, CacheType type) {
        // Ends an edit started by findFile or createFile by aborting it through remove.
        remove(id, type);
    }
}
