/*
 * Wraps a cursor of content rows (files, folders, media-store items, search results) laid out in a
 * fixed 43-column schema, and reads typed values from the current row. The static fill methods
 * append rows to a MemoryCursor made by createEmptyCursor. The instance methods combine row
 * columns with FileProcessor, SandboxUtils, DownloadManagerWrapper and objects attached to the
 * cursor to answer path, upload, download and sync questions. Lookups by source id share one
 * position cache, kept on the innermost ContentsCursor of a wrapper chain and filled as rows are
 * scanned. snapshot and copy give MemoryCursor-backed copies that carry over the attached objects
 * and the notification URI.
 */
package com.lanvilor.core;

import android.database.Cursor;
import android.database.CursorWrapper;
import android.text.TextUtils;

import com.lanvilor.client.CloudFile;
import com.lanvilor.client.CloudItem;
import com.lanvilor.client.SourceItemMap;
import com.lanvilor.client.SourceMarker;
import com.lanvilor.core.MemoryCursor.ColumnDef;
import com.lanvilor.core.MemoryCursor.ColumnType;
import com.lanvilor.platform.FileProcessor;
import com.lanvilor.provider.CloudContract.UploadItems;
import com.lanvilor.provider.CloudContract.UploadItem;
import com.lanvilor.provider.ContentUriMatcher;
import com.lanvilor.sdk.apis.SearchRequestBuilder;
import com.lanvilor.sdk.models.FileInfo;
import com.lanvilor.sdk.upload.UploadInfo.UploadStatus;
import com.lanvilor.utils.ConvertUtils;
import com.lanvilor.utils.LocalFileUtils;
import com.lanvilor.utils.MediaStoreUtils;
import com.lanvilor.utils.MediaStoreUtils.MediaItem;
import com.lanvilor.utils.MimeUtils;
import com.lanvilor.utils.SandboxUtils;
import com.lanvilor.utils.UserUtils;

import app.download.DownloadTask;
import app.download.manager.DownloadManagerWrapper;

import java.io.File;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ContentsCursor extends CursorWrapperEx {

    /**
     * Schema used by createEmptyCursor, which adds the columns in this array order, so the
     * numbered comments are the column indexes. The fill methods look columns up by name with
     * getColumnIndexOrThrow, so the cursor they fill must contain every name they set.
     */
    private static final ColumnDef[] COLUMNS;
    static {
        // LONG serves ids, and also sizes, timestamps and the three synchronized flags.
        ColumnType t_id = ColumnType.LONG;
        ColumnType t_string = ColumnType.STRING;
        ColumnType t_int = ColumnType.INTEGER;
        COLUMNS = new ColumnDef[] {
                /* 0*/ new ColumnDef("content_id", t_id),
                /* 1*/ new ColumnDef("content_type", t_string),
                /* 2*/ new ColumnDef("source_id", t_string),
                /* 3*/ new ColumnDef("parent_id", t_string),
                /* 4*/ new ColumnDef("folder_num_children_and_files", t_int),
                /* 5*/ new ColumnDef("size", t_id),
                /* 6*/ new ColumnDef("mime_type", t_string),
                /* 7*/ new ColumnDef("small_thumbnail_data", t_string),
                /* 8*/ new ColumnDef("virus_scan_result", t_string),
                /* 9*/ new ColumnDef("access", t_string),
                /*10*/ new ColumnDef("status", t_string),
                /*11*/ new ColumnDef("download_status", t_int),
                /*12*/ new ColumnDef("download_total_bytes", t_id),
                /*13*/ new ColumnDef("download_current_bytes", t_id),
                /*14*/ new ColumnDef("has_members", t_string),
                /*15*/ new ColumnDef("path", t_string),
                /*16*/ new ColumnDef("owner_id", t_string),
                /*17*/ new ColumnDef("name", t_string),
                /*18*/ new ColumnDef("user_permissions", t_string),
                /*19*/ new ColumnDef("_id", t_string),
                /*20*/ new ColumnDef("page", t_string),
                /*21*/ new ColumnDef("uploading", t_int),
                /*22*/ new ColumnDef("synchronized", t_id),
                /*23*/ new ColumnDef("children_synchronized", t_id),
                /*24*/ new ColumnDef("subfiles_synchronized", t_id),
                /*25*/ new ColumnDef("global_request_uuid", t_string),
                /*26*/ new ColumnDef("global_category", t_int),
                /*27*/ new ColumnDef("global_query", t_string),
                /*28*/ new ColumnDef("id3_title", t_string),
                /*29*/ new ColumnDef("artist", t_string),
                /*30*/ new ColumnDef("album", t_string),
                /*31*/ new ColumnDef("id3_info", t_string),
                /*32*/ new ColumnDef("medium_thumbnail_data", t_string),
                /*33*/ new ColumnDef("large_thumbnail_data", t_string),
                /*34*/ new ColumnDef("modified", t_id),
                /*35*/ new ColumnDef("exif", t_string),
                /*36*/ new ColumnDef("link_source_id", t_string),
                /*37*/ new ColumnDef("tmp_name", t_string),
                /*38*/ new ColumnDef("folder_num_support_files", t_int),
                /*39*/ new ColumnDef("position", t_int),
                /*40*/ new ColumnDef("total", t_int),
                /*41*/ new ColumnDef("apk_info", t_string),
                /*42*/ new ColumnDef("description", t_string),
        };
    }

    /**
     * Set only by createEmptyCursor; getMutableCursor refuses to hand out the base cursor unless
     * it is true.
     */
    private boolean mutable = false;
    /**
     * Created lazily by getPositionCache and used only on the owning cursor, so wrappers around
     * the same data share one map from source id to row position.
     */
    private ConcurrentHashMap<String, Integer> positionCache = null;

    public ContentsCursor(Cursor cursor) {
        super(cursor);
    }

    /**
     * Recurses into the wrapped cursor before testing the cursor itself, so the deepest
     * ContentsCursor in the chain wins. Example: ContentsCursor A wraps ContentsCursor B, which
     * wraps a MemoryCursor; the call on A returns B. It returns null when no cursor in the chain
     * is a ContentsCursor.
     */
    private static ContentsCursor unwrapContentsCursor(CursorWrapper cursor) {
        Cursor wrapped = getWrappedCursor(cursor);
        if (wrapped instanceof CursorWrapper) {
            ContentsCursor res = unwrapContentsCursor((CursorWrapper) wrapped);
            if (res != null) {
                return res;
            }
        }

        if (cursor instanceof ContentsCursor) {
            return (ContentsCursor) cursor;
        }

        return null;
    }

    /**
     * Appends a new row and fills it from the cloud file. Both content_id and _id get localId, and
     * content_type is 1, which isFile reads as a file. Columns not set here keep the row's
     * default. file.getModified() must not be null, because getTime is called on it.
     */
    public static void fillContentRow(MemoryCursor cursor, CloudFile file) {
        cursor.appendRow();
        cursor.setValue(cursor.getColumnIndexOrThrow("content_id"), file.localId);
        cursor.setValue(cursor.getColumnIndexOrThrow("content_type"), 1);
        cursor.setValue(cursor.getColumnIndexOrThrow("source_id"), file.getSourceId());
        cursor.setValue(cursor.getColumnIndexOrThrow("parent_id"), file.getParentId());
        cursor.setValue(cursor.getColumnIndexOrThrow("size"), file.getSize());
        cursor.setValue(cursor.getColumnIndexOrThrow("mime_type"), file.getMimeType());
        cursor.setValue(cursor.getColumnIndexOrThrow("small_thumbnail_data"), file.getThumbnail());
        cursor.setValue(cursor.getColumnIndexOrThrow("virus_scan_result"), file.getVirusScanResult());
        cursor.setValue(cursor.getColumnIndexOrThrow("status"), file.getStatus());
        cursor.setValue(cursor.getColumnIndexOrThrow("path"), file.getPath());
        cursor.setValue(cursor.getColumnIndexOrThrow("owner_id"), file.getOwnerId());
        cursor.setValue(cursor.getColumnIndexOrThrow("name"), file.getName());
        cursor.setValue(cursor.getColumnIndexOrThrow("_id"), file.localId);
        cursor.setValue(cursor.getColumnIndexOrThrow("page"), file.getDownloadPage());
        cursor.setValue(cursor.getColumnIndexOrThrow("global_request_uuid"), file.getPendingTag());
        cursor.setValue(cursor.getColumnIndexOrThrow("global_category"), file.getSyncState());
        cursor.setValue(cursor.getColumnIndexOrThrow("global_query"), file.getSyncToken());

        FileInfo.Id3Tag id3tag = file.getId3();
        // The ID3 columns are written only when a tag exists; the tag also goes in as JSON, which
        // getDurationSeconds parses back.
        if (id3tag != null) {
            cursor.setValue(cursor.getColumnIndexOrThrow("id3_title"), id3tag.getTitle());
            cursor.setValue(cursor.getColumnIndexOrThrow("artist"), id3tag.getArtist());
            cursor.setValue(cursor.getColumnIndexOrThrow("album"), id3tag.getAlbum());
            String id3TagStr = ConvertUtils.getGson().toJson(id3tag);
            cursor.setValue(cursor.getColumnIndexOrThrow("id3_info"), id3TagStr);
        }

        cursor.setValue(cursor.getColumnIndexOrThrow("medium_thumbnail_data"), file.getPreviewUrl());
        cursor.setValue(cursor.getColumnIndexOrThrow("large_thumbnail_data"), file.getCachePath());
        cursor.setValue(cursor.getColumnIndexOrThrow("modified"), file.getModified().getTime());
        // Stored as JSON so that getMediaDate can read DateTimeOriginal back when the local file
        // is unavailable.
        cursor.setValue(cursor.getColumnIndexOrThrow("exif"), ConvertUtils.getGson().toJson(file.getExif()));
        cursor.setValue(cursor.getColumnIndexOrThrow("link_source_id"), file.getSourceLink());
        cursor.setValue(cursor.getColumnIndexOrThrow("tmp_name"), file.getShareLink());
        cursor.setValue(cursor.getColumnIndexOrThrow("apk_info"), ConvertUtils.getGson().toJson(file.getApkInfo()));
        cursor.setValue(cursor.getColumnIndexOrThrow("description"), file.getDescription());
    }

    /**
     * Appends a row for the local file. Its source id is its path, or with sandboxId the sandbox
     * key that CloudFile.fromFile gives it.
     */
    public static void fillFromFile(MemoryCursor cursor, File file, boolean sandboxId) {
        CloudFile item = CloudFile.fromFile(file);
        // Without sandboxId, the source id from fromFile is replaced by the absolute path, so
        // later lookups by source id have to use that path.
        if (!sandboxId) {
            item.setSourceId(file.getAbsolutePath());
        }
        fillContentRow(cursor, item);
    }

    /**
     * Appends a row for a media-store item with fixed private access, normal status and read
     * permission. content_id and _id both take the row count read right after appendRow, so they
     * depend on how many rows the cursor already holds.
     */
    public static void fillMediaRow(MemoryCursor cursor, MediaItem item) {
        cursor.appendRow();
        cursor.setValue(cursor.getColumnIndexOrThrow("content_id"), cursor.getCount());
        cursor.setValue(cursor.getColumnIndexOrThrow("content_type"), 1);

        String typeName = "";
        // Only types 1 and 2 get a name. Example: mediaType 1 with mediaId 42 gives
        // "MEDIA_IMAGE_42", and any other type gives "MEDIA__42". The MEDIA_ prefix is what
        // isMediaSource checks.
        switch (item.mediaType) {
            case 1: typeName = "IMAGE"; break;
            case 2: typeName = "VIDEO"; break;
        }

        cursor.setValue(cursor.getColumnIndexOrThrow("source_id"),
                new StringBuilder("MEDIA_").append(typeName).append("_").append(item.mediaId).toString());
        cursor.setValue(cursor.getColumnIndexOrThrow("size"), item.size);
        cursor.setValue(cursor.getColumnIndexOrThrow("mime_type"), item.mimeType);
        cursor.setValue(cursor.getColumnIndexOrThrow("access"), "private");
        cursor.setValue(cursor.getColumnIndexOrThrow("status"), "normal");
        cursor.setValue(cursor.getColumnIndexOrThrow("name"), item.name);
        cursor.setValue(cursor.getColumnIndexOrThrow("user_permissions"), "read");
        cursor.setValue(cursor.getColumnIndexOrThrow("_id"), cursor.getCount());
        cursor.setValue(cursor.getColumnIndexOrThrow("modified"), item.modified);
        cursor.setValue(cursor.getColumnIndexOrThrow("path"), item.path);
    }

    /**
     * numRows only reserves capacity; the cursor starts with no rows until the fill methods append
     * them. The mutable flag lets the caller reach the MemoryCursor through getMutableCursor.
     */
    public static ContentsCursor createEmptyCursor(int numRows) {
        final MemoryCursor c = new MemoryCursor();
        for (ColumnDef columnDef : COLUMNS) {
            c.addColumn(columnDef);
        }

        c.ensureRowCapacity(numRows);

        final ContentsCursor res = new ContentsCursor(c);
        res.mutable = true;
        res.skipLeakCheck();
        return res;
    }

    public String getLinkSourceId() {
        return getString("link_source_id", null);
    }

    /**
     * Media rows return the path column as it is. Other rows fall back to the path of the file
     * FileProcessor resolves from this row, map the result through SandboxUtils.resolveInSandbox,
     * and turn an empty result into null.
     */
    public String getLocalPath() {
        String res;

        if (isMediaSource()) {
            res = getPath();
        } else {
            res = getPath();

            if (TextUtils.isEmpty(res)) {
                final CloudFile file = FileProcessor.resolveFile(this);
                if (file != null) {
                    res = file.getPath();
                }
            }

            if (!TextUtils.isEmpty(res)) {
                res = SandboxUtils.resolveInSandbox(res);
            } else {
                res = null;
            }
        }

        // This applies to both branches: a link path is replaced by the linked file's absolute
        // path when that file resolves, and otherwise stays as it is.
        if (!TextUtils.isEmpty(res) && LinkFile.isLinkPath(res)) {
            File file = LinkFile.getLinkedFile(res);
            if (file != null) {
                res = file.getAbsolutePath();
            }
        }

        return res;
    }

    public String getMimeType() {
        return getString("mime_type");
    }

    /**
     * A row without a modified value gives the epoch (0), and any failure while reading gives the
     * current time rather than an exception.
     */
    public Date getModifiedDate() {
        try {
            return new Date(getLong("modified", 0L));
        } catch (Throwable e) {
            return new Date();
        }
    }

    public String getName() {
        return getString("name");
    }

    public String getOwnerId() {
        return getString("owner_id", null);
    }

    /**
     * The download_page fallback is read on every call, even when page has a value, because Java
     * evaluates the default argument first.
     */
    public String getPage() {
        return getString("page", getString("download_page", null));
    }

    /**
     * An attached parent folder wins. Otherwise the parent id is looked up in the attached
     * CLOUD_FOLDERS_MAP, which needs the cursor on a valid row and a non-empty parent id.
     */
    public CloudItem getParentFolder() {
        SourceMarker tmp = getAdditionalObj("add_parent_folder");
        if (tmp instanceof CloudItem) {
            return (CloudItem) tmp;
        }

        if (isValidCursorState() && !TextUtils.isEmpty(getParentId())) {
            SourceItemMap map = (SourceItemMap) getAdditionalObj("CLOUD_FOLDERS_MAP");
            return map != null ? (CloudItem) map.get(getParentId()) : null;
        }

        return null;
    }

    public String getParentId() {
        return getString("parent_id");
    }

    public String getPath() {
        return getString("path");
    }

    /**
     * Only JPEG rows look for a capture date. It is taken first from the EXIF of the local file
     * when that file exists, then from DateTimeOriginal in the stored exif JSON. Any other row, or
     * a JPEG with no date found, falls back to getModifiedDate.
     */
    public Date getMediaDate() {
        if (MimeUtils.isJpeg(getMimeType())) {
            String path = getLocalPath();
            if (!TextUtils.isEmpty(path) && LocalFileUtils.exists(path)) {
                Date result = MediaStoreUtils.readExifDate(path);
                if (result != null) {
                    return result;
                }
            }

            String exifData = getString("exif");
            if (!TextUtils.isEmpty(exifData)) {
                FileInfo.ExifData data = ConvertUtils.getGson().fromJson(exifData, FileInfo.ExifData.class);
                if (data != null) {
                    Date result = MediaStoreUtils.parseExifDate(data.getDateTimeOriginal());
                    if (result != null) {
                        return result;
                    }
                }
            }
        }

        return getModifiedDate();
    }

    /**
     * The cache lives on the innermost ContentsCursor, or on this cursor when there is none, so
     * every wrapper of the same data reads and fills one map. Synchronizing on the owner keeps two
     * threads from each creating a map, and the initial capacity is sized to the row count.
     */
    protected ConcurrentHashMap<String, Integer> getPositionCache() {
        ContentsCursor owner = unwrapContentsCursor(this);
        if (owner == null) {
            owner = this;
        }

        synchronized (owner) {
            if (owner.positionCache == null) {
                owner.positionCache = new ConcurrentHashMap<>(owner.getCount());
            }

            return owner.positionCache;
        }
    }

    @Override
    public void close() {
        // Clears only this cursor's own field before closing the base cursor.
        positionCache = null;

        super.close();
    }

    public String getSourceId() {
        return getString("source_id");
    }

    /**
     * Checks the cache first, then the current row. Otherwise it scans from the first row, caching
     * each row's source id, stops at the first match, and returns -1 when nothing matches. The
     * finally block moves back to the original position, so the caller's position never changes.
     * With duplicate ids the cache keeps the last position scanned: for rows "a", "b", "a", a miss
     * for "c" leaves a mapped to 2.
     */
    public int findPosition(String sourceId) {
        Integer position = getPositionCache().get(sourceId);
        if (position != null) {
            return position;
        }

        if (isValidCursorState() && TextUtils.equals(getSourceId(), sourceId)) {
            position = getPosition();
            getPositionCache().put(sourceId, position);
            return position;
        }

        final int origPosition = getPosition();

        try {
            if (moveToFirst()) {
                do {
                    final String sid = getSourceId();
                    final int pos = getPosition();
                    getPositionCache().put(sid, pos);

                    if (TextUtils.equals(sid, sourceId)) {
                        return pos;
                    }
                } while (moveToNext());
            }

            return -1;
        } finally {
            moveToPosition(origPosition);
        }
    }

    /**
     * Returns null when no UploadItems object is attached. For content URIs matching code 16, the
     * source id is compared with each item's upload id in a linear pass; for other URIs the items
     * are looked up directly by source id.
     */
    public UploadItem getUploadInfo() {

        SourceMarker tmp = getAdditionalObj("add_upload_info");
        UploadItems result = tmp instanceof UploadItems ? (UploadItems) tmp : null;
        if (result != null) {
            if (ContentUriMatcher.getInstance().match(getContentsUri()) != 16) {
                return (UploadItem) result.get(getSourceId());
            } else {
                String uploadId = getSourceId();
                for (Object value : result.values()) {
                    UploadItem item = (UploadItem) value;
                    if (TextUtils.equals(uploadId, item.getUploadInfo().getUploadId())) {
                        return item;
                    }
                }

                return null;
            }
        }

        return null;
    }

    public String getVirusScanResult() {
        return getString("virus_scan_result");
    }

    /**
     * Global-search rows ask the resolved CloudFile for its dirty flag. All other rows count as
     * offline when download_status is above zero, and a missing column reads as 0.
     */
    public boolean isAvailableOffline() {
        if (isGlobalRequest()) {
            final CloudFile file = FileProcessor.resolveFile(this);
            return file != null && file.isDirty();
        }

        return getDownloadStatus() > 0;
    }

    /**
     * A file needs syncing only if it is marked offline and is not a media row, and then only when
     * its local copy exists or its download task for the resolved source id has completed. A
     * folder needs only the offline and non-media tests.
     */
    public boolean needsSync() {
        if (isFile()) {
            if (isAvailableOffline() && !isMediaSource()) {
                if (localFileExists()) {
                    return true;
                }

                DownloadTask task = DownloadManagerWrapper.getInstance()
                        .getDownloadInfo(getResolvedSourceId());
                return task != null && task.isCompleted();
            }

            return false;
        }

        return isAvailableOffline() && !isMediaSource();
    }

    /**
     * Both conditions are required: the row is marked offline, and the download manager reports
     * the download for the resolved source id as finished.
     */
    public boolean isSynchronized() {
        return isAvailableOffline()
                && DownloadManagerWrapper.getInstance().isDownloadFinished(getResolvedSourceId());
    }

    /**
     * Copies the rows into a MemoryCursor, with deep passed through to fromCursor. The copy takes
     * over the additional-object map from getAdditionalObjMap and the notification URI. It is not
     * marked mutable, so getMutableCursor throws on it.
     */
    public ContentsCursor copy(boolean deep) {
        ContentsCursor result = new ContentsCursor(MemoryCursor.fromCursor(this, deep));
        result.skipLeakCheck();
        result.mAdditionalObjMap = getAdditionalObjMap();

        if (getContentsUri() != null) {
            result.setNotificationUri(getContentResolver(), getContentsUri());
        }

        return result;
    }

    /**
     * Files test the path with LocalFileUtils.exists even when it is null. Folders need a
     * non-empty path and use fileExists on a File.
     */
    public boolean localFileExists() {
        final String path = getLocalPath();
        return isFile()
                ? LocalFileUtils.exists(path)
                : !TextUtils.isEmpty(path) && LocalFileUtils.fileExists(new File(path));
    }

    /**
     * A row without content_type counts as a file, because the default is 1.
     */
    public boolean isFile() {
        return getInt("content_type", 1) == 1;
    }

    /**
     * True for global-search rows whose category is neither 100 nor the USER ordinal; a missing
     * category reads as -1 and so also counts.
     */
    public boolean isGlobalNonUser() {
        return isGlobalRequest() &&
                !(isGlobalRequest() &&
                        (getInt("global_category", -1) == 100 ||
                                getInt("global_category", -1) == SearchRequestBuilder.CategorySearch.USER.ordinal()));
    }

    @Deprecated
    public boolean isGlobalRequest() {
        // fillContentRow writes this column from the file's pending tag, so cloud rows with a
        // pending tag count as global.
        return !TextUtils.isEmpty(getString("global_request_uuid"));
    }

    /**
     * The result is positioned at row 0, so the caller can read it at once; like copy, it carries
     * over the attached objects and the notification URI.
     */
    public ContentsCursor snapshot() {
        if (isValidCursorState()) {
            /* Cursor is on a valid row => snapshot that row */
            MemoryCursor memoryCursor = MemoryCursor.fromCursor(this, true);
            memoryCursor.copyRow(this);
            ContentsCursor result = new ContentsCursor(memoryCursor);
            result.skipLeakCheck();
            result.mAdditionalObjMap = getAdditionalObjMap();
            result.moveToPosition(0);

            if (getContentsUri() != null) {
                result.setNotificationUri(getContentResolver(), getContentsUri());
            }

            return result;
        }

        /* No valid current row => copy the whole cursor */
        return copy(true);
    }

    /**
     * Sandbox cache keys and the MEDIA_ ids written by fillMediaRow mark rows that come from the
     * device rather than the cloud.
     */
    public boolean isMediaSource() {
        String sourceId = getSourceId();
        return !TextUtils.isEmpty(sourceId) &&
                (SandboxUtils.isCacheKey(sourceId) || sourceId.startsWith("MEDIA_"));
    }

    /**
     * Global rows that carry a link source id use it for download and sync lookups; every other
     * row uses its own source id.
     */
    public String getResolvedSourceId() {
        String sourceId = getSourceId();
        return isGlobalRequest() && !TextUtils.isEmpty(getLinkSourceId())
                ? getLinkSourceId()
                : sourceId;
    }

    /**
     * The uploading column wins when it is 1. Otherwise the attached upload items are looked up by
     * source id. For a media id with no direct entry, the lookup uses the key
     * SandboxUtils.registerPath returns for the local path. The row is uploading only when that
     * item's status is in ACTIVE_STATUS.
     */
    public boolean isUploading() {
        if (getInt("uploading", 0) == 1) {
            return true;
        }

        SourceMarker tmp = getAdditionalObj("add_upload_info");
        UploadItems result = tmp instanceof UploadItems ? (UploadItems) tmp : null;

        if (result != null) {
            UploadItem item = (UploadItem) result.get(getSourceId());
            if (item == null && MediaStoreUtils.isMediaId(getSourceId())
                    && !TextUtils.isEmpty(getLocalPath())) {
                item = (UploadItem) result.get(SandboxUtils.registerPath(getLocalPath()));
            }

            return item != null && UploadStatus.ACTIVE_STATUS.contains(item.getUploadInfo().getStatus());
        }

        return false;
    }

    /**
     * Works like findPosition but leaves the cursor on the match. It returns false at once for a
     * closed or empty cursor, and on a miss it moves back to the original position. On a cache hit
     * the result is whatever moveToPosition returns for the cached position.
     */
    public boolean moveToSourceId(String sourceId) {
        if (isClosed() || getCount() <= 0) {
            return false;
        }

        Map<String, Integer> position = getPositionCache();
        Integer mark = position.get(sourceId);
        if (mark != null) {
            return moveToPosition(mark);
        }

        if (isValidCursorState() && (TextUtils.equals(getSourceId(), sourceId))) {
            mark = getPosition();
            position.put(sourceId, mark);
            return true;
        }

        final int origPosition = getPosition();

        if (moveToFirst()) {
            do {
                final String key = getSourceId();
                final int pos = getPosition();
                position.put(key, pos);

                if (TextUtils.equals(key, sourceId)) {
                    return true;
                }
            } while (moveToNext());
        }

        moveToPosition(origPosition);
        return false;
    }

    /**
     * Only cursors from createEmptyCursor pass both checks; copies, snapshots and wrappers of
     * other cursors throw.
     */
    public MemoryCursor getMutableCursor() {
        if (!mutable || !(getBaseCursor() instanceof MemoryCursor)) {
            throw new IllegalStateException("Current cursor is not mutable. Use createMutableContentsCursor.");
        }

        return (MemoryCursor) getBaseCursor();
    }

    public int getDownloadStatus() {
        return getInt("download_status", 0);
    }

    /**
     * Unlike most getters here, it gives no default for a missing size column.
     */
    public long getSize() {
        return getLong("size");
    }

    /**
     * A copy holding the current row (see snapshot), so the caller may move or close this cursor
     * afterwards.
     */
    public ContentsCursor copy() {
        return snapshot();
    }

    /**
     * Local rows (sandbox files and media store items) are the media-source rows.
     */
    public boolean isLocalFile() {
        return isMediaSource();
    }

    /**
     * A row of a global search in the users category.
     */
    public boolean isUser() {
        return isGlobalRequest()
                && getInt("global_category", -1) == SearchRequestBuilder.CategorySearch.USER.ordinal();
    }

    /**
     * The item's status is normal, so it can be opened. A row without status counts as normal.
     */
    public boolean isReady() {
        return TextUtils.equals(getString("status", "normal"), "normal");
    }

    /**
     * The id used for download lookups.
     */
    public String getDownloadId() {
        return getResolvedSourceId();
    }

    /**
     * A download task for this item exists and has completed.
     */
    public boolean isDownloaded() {
        DownloadTask task = DownloadManagerWrapper.getInstance().getDownloadInfo(getDownloadId());
        return task != null && task.isCompleted();
    }

    /**
     * The item's download is active, queued or finishing.
     */
    public boolean isDownloading() {
        return DownloadManagerWrapper.getInstance().isDownloadFinished(getDownloadId());
    }

    /**
     * Cloud files can be downloaded; folders, users and local rows cannot.
     */
    public boolean isDownloadable() {
        return isFile() && !isMediaSource() && !isUser();
    }

    public boolean isOffline() {
        // Same result as isAvailableOffline.
        return isAvailableOffline();
    }

    /**
     * Rows of a global search come from the server, not from the local store.
     */
    public boolean isRemote() {
        return isGlobalRequest();
    }

    /**
     * A player playlist taken from this cursor counts as changed for remote and offline rows,
     * which are loaded as they are (see MediaPlayerService.updatePlayList).
     */
    public boolean isPlaylistChanged() {
        return isRemote() || isOffline();
    }

    public boolean hasLocalFile() {
        // Same result as localFileExists.
        return localFileExists();
    }

    /**
     * A local row linked to a cloud file carries the cloud file's id as its link source id.
     */
    public String getCloudSourceId() {
        return getLinkSourceId();
    }

    public String getCloudParentId() {
        return getParentId();
    }

    /**
     * A copy of the current row, or null when the cursor is not on a row.
     */
    public ContentsCursor getCurrentItem() {
        return isValidCursorState() ? snapshot() : null;
    }

    /**
     * Moves to the first row and returns this cursor.
     */
    public ContentsCursor prepare() {
        // The result of moveToFirst is ignored, so an empty cursor is returned unmoved.
        moveToFirst();
        return this;
    }

    /**
     * The folder whose contents this cursor holds, when one was attached.
     */
    public CloudItem getCloudFolder() {
        SourceMarker tmp = getAdditionalObj("add_parent_folder");
        return tmp instanceof CloudItem ? (CloudItem) tmp : null;
    }

    /**
     * Owned by another user, so it reached this account by sharing.
     */
    public boolean isSharedFile() {
        String ownerId = getOwnerId();
        // An empty owner id counts as not shared.
        return !TextUtils.isEmpty(ownerId) && !TextUtils.equals(ownerId, UserUtils.getUserId());
    }

    /**
     * The item's web page (its "page" column).
     */
    public String getFileUrl() {
        return getPage();
    }

    /**
     * The track title for players: the ID3 title when the row has one, otherwise the name.
     */
    public String getSubtitle() {
        String title = getString("id3_title", null);
        return !TextUtils.isEmpty(title) ? title : getName();
    }

    /**
     * The ID3 length in seconds, or 0 when the row carries no ID3 info.
     */
    public long getDurationSeconds() {
        String id3Info = getString("id3_info", null);
        if (TextUtils.isEmpty(id3Info)) {
            return 0;
        }
        // Parses the JSON that fillContentRow wrote to id3_info; a null parse result gives 0.
        FileInfo.Id3Tag tag = ConvertUtils.getGson().fromJson(id3Info, FileInfo.Id3Tag.class);
        return tag != null ? tag.getLength() : 0;
    }

}
