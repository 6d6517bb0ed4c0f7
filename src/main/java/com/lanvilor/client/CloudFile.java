/*
 * Holds one file's metadata on the client and converts it from a local java.io.File, from the
 * SDK's FileInfo, from flat values passed to the long constructor, and back to FileInfo. The ID3,
 * EXIF and APK metadata can each be held as an object, as a JSON string, or both, and the paired
 * getters fill in the missing side on first call and then keep it. Transient sync fields record
 * pending-sync state and feed differsFrom, which decides whether two copies of a file differ.
 * Local paths are resolved through SandboxUtils and can follow a source link to another file and
 * unwrap LinkFile paths.
 */
package com.lanvilor.client;

import android.net.Uri;
import android.text.TextUtils;

import com.lanvilor.core.LinkFile;
import com.lanvilor.platform.FileProcessor;
import com.lanvilor.sdk.models.FileInfo;
import com.lanvilor.utils.ConvertUtils;
import com.lanvilor.utils.LocalFileUtils;
import com.lanvilor.utils.MediaStoreUtils;
import com.lanvilor.utils.MimeUtils;
import com.lanvilor.utils.SandboxUtils;

import java.io.File;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

public class CloudFile extends SourceItem {
    /**
     * Value that resetSyncState writes into syncFlags.
     */
    public static final int ZERO = 0;

    /**
     * Matches EXIF DateTimeOriginal text, which uses colons in the date part as well as the time
     * part. SimpleDateFormat is not thread-safe, so every use in this class runs inside
     * synchronized (DATE_FORMAT).
     */
    protected static final DateFormat DATE_FORMAT = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.US);

    /**
     * Exact, case-sensitive match, so null or any other text gives false.
     */
    public static boolean isInfected(String virusCheckResult) {
        return "infected".equals(virusCheckResult);
    }

    /**
     * Both ids are sandbox cache keys, and the parent id is null for a file with no parent. For a
     * missing file, File.lastModified and File.length return 0, so modified becomes the epoch and
     * size becomes 0.
     */
    public static CloudFile fromFile(File file) {
        CloudFile result = new CloudFile();
        result.setSourceId(SandboxUtils.toCacheKey(file));
        result.status = "normal";
        result.parentId = file.getParentFile() != null ?
                SandboxUtils.toCacheKey(file.getParentFile()) : null;
        result.mimeType = MimeUtils.getFileMimeType(file);
        result.name = file.getName();
        result.path = file.getAbsolutePath();
        result.virusScanResult = "not checked";
        result.modified = new Date(file.lastModified());
        result.size = file.length();

        return result;
    }

    /**
     * Copies the SDK fields one for one. The only adjustment is to the EXIF capture time further
     * down.
     */
    public static CloudFile fromSdkModel(FileInfo sdkModel) {
        CloudFile cloudModel = new CloudFile();
        cloudModel.setSourceId(sdkModel.getId());
        cloudModel.status = sdkModel.getStatus();
        cloudModel.ownerId = sdkModel.getOwnerId();
        cloudModel.parentId = sdkModel.getParentId();
        cloudModel.downloadPage = sdkModel.getDownloadPage();
        cloudModel.md5 = sdkModel.getMd5();
        cloudModel.mimeType = sdkModel.getMimeType();
        cloudModel.name = sdkModel.getName();
        cloudModel.path = sdkModel.getPath();
        cloudModel.virusScanResult = sdkModel.getVirusScanResult();
        cloudModel.id3 = sdkModel.getId3();

        // Both values are read first because the EXIF fallback below needs modified.
        final FileInfo.ExifData exif = sdkModel.getExif();
        final Date modified = sdkModel.getModified();

        // A DateTimeOriginal that parses to year 1970, month 1, day 1 in the default time zone is
        // replaced. For example, "1970:01:01 00:00:00" gives YEAR 1970, MONTH 0 + 1 = 1 and DAY 1,
        // so it is overwritten with the SDK modified time in the same pattern, or with null when
        // that time is null. Empty or unparseable text leaves the EXIF data unchanged.
        if (exif != null) {
            final String dateTimeOriginal = exif.getDateTimeOriginal();
            if (!TextUtils.isEmpty(dateTimeOriginal)) {
                // The parse and the later format share the lock. The inner synchronized on the
                // same object re-enters a monitor this thread already holds, which Java allows.
                synchronized (DATE_FORMAT) {
                    Date value = null;
                    try {
                        value = DATE_FORMAT.parse(dateTimeOriginal);
                    } catch (ParseException ignored) {
                    }
                    if (value != null) {
                        Calendar gc = new GregorianCalendar();
                        gc.setTime(value);
                        final int createdYear = gc.get(GregorianCalendar.YEAR);
                        // Calendar.MONTH counts from 0, so January becomes 1 here.
                        final int createdMonth = gc.get(GregorianCalendar.MONTH) + 1;
                        final int createdDay = gc.get(GregorianCalendar.DAY_OF_MONTH);

                        if (createdYear == 1970 && createdMonth == 1 && createdDay == 1) {
                            synchronized (DATE_FORMAT) {
                                exif.setDateTimeOriginal(modified != null ? DATE_FORMAT.format(modified) : null);
                            }
                        }
                    }
                }
            }
        }

        // The ExifData read from sdkModel, including any date change made above, is stored even
        // when it is null.
        cloudModel.exif = exif;
        cloudModel.apkInfo = sdkModel.getApkInfo();
        // The modified time is taken unchanged from the SDK, whatever happened to the EXIF date.
        cloudModel.modified = sdkModel.getModified();
        cloudModel.size = sdkModel.getSize();
        cloudModel.description = sdkModel.getDescription();

        return cloudModel;
    }

    /**
     * Output keeps the input's length and order. A null array throws, and each element goes
     * through fromSdkModel.
     */
    public static CloudFile[] fromSdkModels(FileInfo[] sdkModels) {
        CloudFile[] models = new CloudFile[sdkModels.length];
        for (int i = 0; i < models.length; i++) {
            models[i] = fromSdkModel(sdkModels[i]);
        }
        return models;
    }

    private boolean folder;
    private String name;
    private String path;
    private String status;
    private Date modified;
    private Uri contentUri;
    private String md5;
    private String sourceLink;
    private String previewUrl;
    private String thumbnail;
    private String ownerId;
    private String downloadPage;
    private String description;
    private String parentId;
    private String mimeType;
    private long size;
    private FileInfo.ExifData exif;
    private FileInfo.ApkInfo apkInfo;
    private FileInfo.Id3Tag id3;
    /**
     * Default for new CloudFile(). The long constructor overwrites it with its argument, which may
     * be null.
     */
    private String virusScanResult = "not checked";
    private String shareLink;
    private String cachePath;

    /**
     * JSON forms of id3, exif and apkInfo. They are converted lazily in either direction by the
     * matching getters.
     */
    private String id3Json;
    private String exifJson;
    private String apkInfoJson;

    //Sync flags
    private transient int syncState;
    /**
     * These sync fields and syncState above are transient, so Java serialization and Gson's
     * default exclusion skip them.
     */
    private transient String syncToken;
    private transient String pendingTag;
    private transient int syncFlags;
    private transient boolean dirty;

    public String getMimeType() {
        return mimeType;
    }

    public Date getModified() {
        return modified;
    }

    public String getName() {
        return name;
    }

    public String getOwnerId() {
        return ownerId;
    }

    public String getParentId() {
        return parentId;
    }

    public String getPath() {
        return path;
    }

    public long getSize() {
        return size;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public String getStatus() {
        return status;
    }

    public String getShareLink() {
        return shareLink;
    }

    public Uri getContentUri() {
        return contentUri;
    }

    public String getVirusScanResult() {
        return virusScanResult;
    }

    public boolean isDirty() { return dirty; }

    /**
     * Returns a boxed Boolean. Boxing a boolean goes through Boolean.valueOf, which yields the
     * shared TRUE or FALSE instances, so the != in differsFrom compares values.
     */
    public Boolean hasPendingTag() {
        return pendingTag != null;
    }

    /**
     * True only when getLocalPath, which unwraps links, gives a non-empty path and
     * LocalFileUtils.exists accepts it.
     */
    public boolean isLocalFile() {
        String path = getLocalPath();
        if (!TextUtils.isEmpty(path)) {
            return LocalFileUtils.exists(path);
        }
        return false;
    }

    /**
     * An item counts as sandboxed when its source id is a sandbox cache key, as fromFile sets, or
     * a MediaStore id. A null or empty id gives false.
     */
    public boolean isInSandbox() {
        String key = getSourceId();
        if (!TextUtils.isEmpty(key)) {
            return SandboxUtils.isCacheKey(getSourceId()) || MediaStoreUtils.isMediaStoreId(key);
        }
        return false;
    }

    public boolean isFolder() {
        return folder;
    }

    /**
     * The argument must be non-null. The sync fields are compared only when this copy has a
     * pending tag, and by then the other copy has one too, because a mismatch in tag presence has
     * already returned true. APK info counts only when this side has it and the other lacks it,
     * and getApkInfo may parse JSON on the way. For example, with equal dates and sizes, no
     * pending tags and no APK info, a differing syncState still gives false.
     */
    public boolean differsFrom(CloudFile file) {
        return !ConvertUtils.datesEqual(modified, file.modified)
                || hasPendingTag() != file.hasPendingTag()
                || hasPendingTag() && (
                syncState != file.syncState
                        || syncFlags != file.syncFlags
                        || !TextUtils.equals(syncToken, file.syncToken)
                        || !TextUtils.equals(pendingTag, file.pendingTag)
        )
                || getApkInfo() != null && file.getApkInfo() == null
                || size != file.size;
    }

    /**
     * Sets syncState to -1. Because the pending tag becomes null, differsFrom then ignores the
     * token, state and flags.
     */
    public void resetSyncState() {
        pendingTag = null;
        syncToken = null;
        syncState = -1;
        syncFlags = ZERO;
    }

    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    public void setSyncState(int syncState) {
        this.syncState = syncState;
    }

    public void setSyncFlags(int syncFlags) {
        this.syncFlags = syncFlags;
    }

    public void setSyncToken(String syncToken) {
        this.syncToken = syncToken;
    }

    public void setPendingTag(String pendingTag) {
        this.pendingTag = pendingTag;
    }

    public void setId3(FileInfo.Id3Tag id3) {
        this.id3 = id3;
    }

    public void setId3Json(String id3Json) {
        this.id3Json = id3Json;
    }

    public void setCachePath(String cachePath) {
        this.cachePath = cachePath;
    }

    public void setSourceLink(String sourceLink) {
        this.sourceLink = sourceLink;
    }

    public void setPreviewUrl(String previewUrl) {
        this.previewUrl = previewUrl;
    }

    public void setModified(Date modified) {
        this.modified = modified;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    /**
     * Parses apkInfoJson only while no object is held. After that the cached object is returned
     * and the JSON is not read again.
     */
    public FileInfo.ApkInfo getApkInfo() {
        if (this.apkInfo == null && !TextUtils.isEmpty(this.apkInfoJson)) {
            this.apkInfo = ConvertUtils.getGson().fromJson(this.apkInfoJson, FileInfo.ApkInfo.class);
        }
        return this.apkInfo;
    }

    public void setPath(String path) {
        this.path = path;
    }

    /**
     * Serializes only while no JSON string is held. A string already present is returned
     * unchanged.
     */
    public String getApkInfoJson() {
        if (this.apkInfoJson == null && this.apkInfo != null) {
            this.apkInfoJson = ConvertUtils.getGson().toJson(this.apkInfo);
        }
        return this.apkInfoJson;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public String getDescription() {
        return description;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public String getDownloadPage() {
        return downloadPage;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * Same lazy parse as getApkInfo, applied to the EXIF data.
     */
    public FileInfo.ExifData getExif() {
        if (this.exif == null && !TextUtils.isEmpty(this.exifJson)){
            this.exif = ConvertUtils.getGson().fromJson(this.exifJson, FileInfo.ExifData.class);
        }
        return this.exif;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setShareLink(String shareLink) {
        this.shareLink = shareLink;
    }

    /**
     * Same lazy serialization as getApkInfoJson, applied to the EXIF data.
     */
    public String getExifJson() {
        if (this.exifJson == null && this.exif != null) {
            this.exifJson = ConvertUtils.getGson().toJson(this.exif);
        }

        return this.exifJson;
    }

    public void setContentUri(Uri contentUri) {
        this.contentUri = contentUri;
    }

    public int getSyncState() {
        return syncState;
    }

    /**
     * Reads EXIF, ID3 and APK data through their getters, so values held only as JSON are parsed
     * first. The folder flag, content URI, links, preview URL, thumbnail, cache path and sync
     * fields are not carried over.
     */
    @Deprecated
    public FileInfo toSdkModel() {
        FileInfo sdkModel = new FileInfo();

        sdkModel.setId(getSourceId());
        sdkModel.setName(name);
        sdkModel.setParentId(parentId);
        sdkModel.setPath(path);
        sdkModel.setModified(modified);
        sdkModel.setOwnerId(ownerId);
        sdkModel.setStatus(status);
        sdkModel.setDownloadPage(downloadPage);
        sdkModel.setExif(getExif());
        sdkModel.setMd5(md5);
        sdkModel.setMimeType(mimeType);
        sdkModel.setId3(getId3());
        sdkModel.setApkInfo(getApkInfo());
        sdkModel.setSize(size);
        sdkModel.setVirusScanResult(virusScanResult);
        sdkModel.setDescription(description);

        return sdkModel;
    }

    public int getSyncFlags() {
        return syncFlags;
    }

    public String getSyncToken() {
        return syncToken;
    }

    public String getPendingTag() {
        return pendingTag;
    }

    /**
     * setId3 does not touch id3Json, and setId3Json does not clear id3. Each getter fills in its
     * own side only when that side is empty.
     */
    public FileInfo.Id3Tag getId3() {
        if (this.id3 == null && !TextUtils.isEmpty(this.id3Json)) {
            this.id3 = ConvertUtils.getGson().fromJson(this.id3Json, FileInfo.Id3Tag.class);

        }
        return this.id3;
    }

    public String getId3Json() {
        if (this.id3Json == null && this.id3 != null) {
            this.id3Json = ConvertUtils.getGson().toJson(this.id3);
        }
        return this.id3Json;
    }

    public String getCachePath() {
        return cachePath;
    }

    public String getSourceLink() {
        return sourceLink;
    }

    /**
     * Same as resolveLocalPath(true), so a LinkFile path comes back as its target.
     */
    public String getLocalPath() {
        return resolveLocalPath(true);
    }

    /**
     * A sandboxed item returns its path as it is. Otherwise the own path is used, or, when it is
     * empty, the path of the file found by sourceLink through FileProcessor.findBySourceId, and
     * the result is passed through SandboxUtils.resolveInSandbox. The result is null when both
     * paths are empty or the link target is not found.
     */
    public String resolveLocalPath(final boolean unwrapLink) {
        String result;
        if (isInSandbox()) {
            result = path;
        } else {
            String source = path;
            if (TextUtils.isEmpty(source) && !TextUtils.isEmpty(sourceLink)) {
                final CloudFile linkTarget = FileProcessor.findBySourceId(sourceLink);
                if (linkTarget != null) {
                    source = linkTarget.path;
                }
            }

            result = !TextUtils.isEmpty(source) ? SandboxUtils.resolveInSandbox(source) : null;
        }
        // When getLinkedFile returns null, the link path itself is returned.
        if (unwrapLink && !TextUtils.isEmpty(result) && LinkFile.isLinkPath(result)) {
            File unwrappedFile = LinkFile.getLinkedFile(result);

            if (unwrappedFile != null) {
                return unwrappedFile.getAbsolutePath();
            }
        }
        return result;
    }

    @Deprecated
    public String getSandboxPath() {
        return SandboxUtils.resolveInSandbox(path);
    }

    /**
     * NOTE: May return null!
     *
     * @return File path accessible from the Application, may return NULL!
     */
    public String getAccessiblePath() {
        final String result;
        if (isInSandbox()) {
            // Sandboxed items return their path only when SandboxUtils.isInSandbox(path) accepts
            // it, and null otherwise. They return here, so link unwrapping applies only to the
            // other branch.
            return SandboxUtils.isInSandbox(path) ? path : null;
        } else {
            String source = path;
            if (TextUtils.isEmpty(source) && !TextUtils.isEmpty(sourceLink)) {
                final CloudFile linkTarget = FileProcessor.findBySourceId(sourceLink);
                if (linkTarget != null) {
                    source = linkTarget.path;
                }
            }

            result = !TextUtils.isEmpty(source) ? SandboxUtils.resolveInSandbox(source) : null;
        }
        // Unlike resolveLocalPath, this always unwraps links and goes through new
        // LinkFile(result).getFile().
        if (!TextUtils.isEmpty(result) && LinkFile.isLinkPath(result)) {
            return new LinkFile(result).getFile().getAbsolutePath();
        }

        return result;
    }

    public String getMd5() {
        return md5;
    }

    public String getPreviewUrl() {
        return previewUrl;
    }

    @Override
    public String toString() {
        final StringBuilder builder = new StringBuilder();

        builder.append("sourceId: ").append(getSourceId());
        builder.append(", name: \"").append(name);
        builder.append("\", path: \"").append(path).append('"');

        return builder.toString();
    }

    /**
     * Builds a file from flat values. ID3, EXIF and APK data arrive only as JSON and are parsed on
     * first get. The sync fields keep their defaults of 0, null and false, so syncState is 0 here
     * rather than the -1 that resetSyncState sets.
     */
    public CloudFile(long localId, int schemaVersion, String sourceId,
                     String sourceRev, String name, long size, Date modified,
                     String description, String path, String parentId,
                     String downloadPage, String ownerId, String mimeType,
                     String md5, boolean isFolder, String status,
                     String virusScanResult, String id3Json, String exifJson,
                     String apkInfoJson) {
        super(localId, schemaVersion, sourceId, sourceRev);
        this.name = name;
        this.size = size;
        this.modified = modified;
        this.description = description;
        this.path = path;
        this.parentId = parentId;
        this.downloadPage = downloadPage;
        this.ownerId = ownerId;
        this.mimeType = mimeType;
        this.md5 = md5;
        this.folder = isFolder;
        this.status = status;
        this.virusScanResult = virusScanResult;
        this.id3Json = id3Json;
        this.exifJson = exifJson;
        this.apkInfoJson = apkInfoJson;
    }

    /**
     * All fields are null, 0 or false except virusScanResult. The static factories start from this
     * constructor.
     */
    public CloudFile() {
        super();
    }
}
