/*
 * Produces local thumbnail files for media-store items, sandbox files and cloud files, and keeps
 * them in FileCache under one key per source id and size. Callers use requestThumbnail, which
 * returns the closest cached size at once and, if asked, queues a ThumbnailTask on a shared pool
 * whose queue serves the newest request first. Each task runs generateThumbnail, which builds a
 * preview from a local copy when one exists and otherwise downloads it through the API, retrying
 * while the server is still creating it. The static maps pendingTasks and repeatCounts are shared
 * by all callers: one holds a single task per key, the other limits download attempts per key.
 */
package com.lanvilor.core;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.lanvilor.cache.CacheUtils;
import com.lanvilor.cache.FileCache;
import com.lanvilor.client.CloudFile;
import com.lanvilor.controllers.BookUtils;
import com.lanvilor.platform.FileProcessor;
import com.lanvilor.sdk.apis.FilesRequestBuilder.ThumbnailSize;
import com.lanvilor.sdk.client.ConnectionHelper;
import com.lanvilor.sdk.exceptions.AbusiveContentException;
import com.lanvilor.sdk.exceptions.ForsharedSdkException;
import com.lanvilor.sdk.exceptions.InvalidSignatureException;
import com.lanvilor.sdk.exceptions.ResourceNotCreatedException;
import com.lanvilor.sdk.exceptions.ResourceNotFoundException;
import com.lanvilor.sdk.exceptions.RestStatusCodeException;
import com.lanvilor.sdk.wrapper.Api;
import com.lanvilor.sdk.wrapper.utils.FileUtils;
import com.lanvilor.sdk.wrapper.utils.PackageUtils;
import com.lanvilor.utils.ArrayUtils;
import com.lanvilor.utils.FileTypes;
import com.lanvilor.utils.LocalFileUtils;
import com.lanvilor.utils.Log;
import com.lanvilor.utils.MediaStoreUtils;
import com.lanvilor.utils.MediaStoreUtils.MediaItem;
import com.lanvilor.utils.MediaUtils;
import com.lanvilor.utils.MimeUtils;
import com.lanvilor.utils.SandboxUtils;
import com.lanvilor.utils.StringUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import app.ui.PreviewFactory;
import app.dispatch2.TaskRunnable;

public class ThumbnailDownloader {

    public static final int IDLE = 0;

    /**
     * Counts download attempts per source id and size; a key whose count is above 2 is refused,
     * and a successful download removes it.
     */
    private static final Map<RequestKey, Integer> repeatCounts = new ConcurrentHashMap<>();

    /**
     * One monitor shared by the book renderers, the video frame retriever and embedded-art
     * extraction, so at most one of these decodes at a time and the lazy renderer fields are set
     * once.
     */
    private static final Object lock = new Object();

    /**
     * Created lazily from BookUtils under the lock; a null result is asked for again on the next
     * call.
     */
    private static PreviewFactory pdfRenderer = null;
    private static PreviewFactory djvuRenderer = null;
    private static PreviewFactory epubRenderer = null;
    private static PreviewFactory txtRenderer = null;

    private static final int minThreads;
    private static final int maxThreads;

    private static final ThreadFactory threadFactory;
    private static final LinkedBlockingDeque<Runnable> workQueue;

    /**
     * Every instance takes the same static workQueue and threadFactory, so a replacement pool
     * created by cancelAll reads the same queue.
     */
    private static class ThumbnailExecutor extends ThreadPoolExecutor {
        ThumbnailExecutor() {
            super(minThreads, maxThreads, 1, TimeUnit.MINUTES,
                    workQueue, threadFactory);
        }
    }

    static {
        // Worked numbers: 4 processors give 4 core and 6 maximum threads; 8 processors give 6 and
        // 6.
        int corePoolSize = Runtime.getRuntime().availableProcessors();
        minThreads = Math.min(corePoolSize, 6);
        maxThreads = Math.min(corePoolSize * 2, 6);

        threadFactory = new ThreadFactory() {
            private final AtomicInteger nextId = new AtomicInteger(1);

            @Override
            public Thread newThread(@NonNull Runnable r) {
                // Names threads with a counter that keeps rising across all pools, because the
                // factory is static.
                String name = "ThumbnailDownloaderThread #" + nextId.getAndIncrement();
                return new Thread(r, name);
            }
        };

        // LIFO queue: the most recently requested thumbnails are loaded first
        workQueue = new LinkedBlockingDeque<Runnable>() {
            @Override
            public Runnable take() throws InterruptedException {
                // execute adds new work at the tail, and only take() is redirected to the tail, so
                // idle core threads pick the newest request.
                return takeLast();
            }
        };
    }

    private static ThumbnailExecutor executor = new ThumbnailExecutor();

    /**
     * One task per key from buildCacheKey; entries stay after the task has run, so
     * requestThumbnail can reuse or refresh the same task object.
     */
    private static final ConcurrentHashMap<String, ThumbnailTask> pendingTasks = new ConcurrentHashMap<>(128);

    /**
     * Builds and caches one thumbnail for sourceId and size, then schedules runPreviewTask for the
     * key(s) it stored; returns false when nothing could be stored. The id prefix picks the path:
     * media-store item, sandbox cache key, or cloud file.
     */
    static boolean generateThumbnail(ThumbnailDownloader me,
                                     @NonNull String sourceId,
                                     boolean global,
                                     @NonNull ThumbnailSize size) {
        int flag = MediaStoreUtils.mediaFlags;

        if (sourceId.startsWith("MEDIA_")) {
            Bitmap bitmap = null;

            MediaItem item = MediaStoreUtils.findMediaItem(sourceId);
            if (item != null) {
                // 1 - image, 3 - video
                switch (item.type) {
                    case 1:
                        // The shorter side of the requested size is used as the target edge for
                        // both image and video.
                        bitmap = me.decodeImagePreview(item.path, Math.min(size.getWidth(), size.getHeight()));
                        break;
                    case 3:
                        bitmap = me.renderVideoFrame(item.path, Math.min(size.getWidth(), size.getHeight()));
                        break;
                }
            }

            boolean create = false;

            // The same key format that loadPreview and downloadThumbnail write to, so a later
            // getCachedThumbnail finds it.
            String cacheKey = FileCache.buildFileName(sourceId, toCacheFileType(size));

            if (bitmap != null && FileCache.getInstance().putBitmap(cacheKey, bitmap, FileCache.getCacheType(global))) {
                runPreviewTask(sourceId, size);
                create = true;
            } else {
                // Fallback when direct decoding gave nothing or the cache refused the bitmap: the
                // media file is handed to loadPreview, which picks a decoder from its mime type.
                File local = MediaStoreUtils.getMediaFile(sourceId);
                if (local != null && me.loadPreview(sourceId, local.getAbsolutePath(), MimeUtils.getFileMimeType(local), size, global)) {
                    runPreviewTask(sourceId, size);
                    create = true;
                }
            }
            if (!create) {
                return false;
            }
        } else if (SandboxUtils.isCacheKey(sourceId)) {
            boolean create = false;
            File local = SandboxUtils.getLocalFile(sourceId);
            // If the file is a link, its target is used to create the bitmap
            if (local != null && LinkFile.isLinkFile(local)) {
                LinkFile linkFile = new LinkFile(local.getAbsolutePath());
                local = linkFile.readLinkTarget();
            }
            if (local != null && local.exists()) {
                String mimetype = MimeUtils.getFileMimeType(local);
                // Sandbox previews are always stored in the non-global cache.
                if (me.loadPreview(sourceId, local.getAbsolutePath(), mimetype, size, false)) {
                    runPreviewTask(sourceId, size);
                    //Run refresh with cacheKey, to make both path working properly
                    String suggestedCacheKey = SandboxUtils.toCacheKey(local);
                    if (!TextUtils.equals(sourceId, suggestedCacheKey))
                        runPreviewTask(suggestedCacheKey, size);
                    create = true;
                }
            }
            if (!create) {
                return false;
            }
        } else {
            File mediaFile = null;
            // Cloud path: prefer the file's local copy, then an exported copy found by source id,
            // then one found by source link; only if none gives a preview is the thumbnail
            // downloaded.
            CloudFile file = FileProcessor.findBySourceIdScoped(sourceId, global);
            if (file != null) {
                String localFilePath = file.getLocalPath();
                if (!TextUtils.isEmpty(localFilePath)) {
                    mediaFile = new File(localFilePath);
                }
                // Long.MAX_VALUE is passed as the size limit to isValidFile.
                if (mediaFile == null || !LocalFileUtils.isValidFile(mediaFile, Long.MAX_VALUE)) {
                    mediaFile = CacheUtils.getExportFile(file.getSourceId(), file.getName(), false);
                    if (mediaFile == null && !TextUtils.isEmpty(file.getSourceLink())) {
                        mediaFile = CacheUtils.getExportFile(file.getSourceLink(), file.getName(), false);
                    }
                }

                if (mediaFile != null) {
                    String sourceFileId = file.getSourceId();
                    String mimetype = file.getMimeType();
                    // Stored under the file's own source id, with its pending tag choosing the
                    // cache type instead of the global argument.
                    if (me.loadPreview(sourceFileId, mediaFile.getAbsolutePath(), mimetype, size, file.hasPendingTag())) {
                        Log.d("ThumbnailDownloader", String.format(
                                "Created image preview for %s (%s) from original file",
                                sourceFileId, size.toString()));
                        runPreviewTask(sourceFileId, size);
                        return true;
                    }
                }


                // Download also uses the file's source id and pending tag; the global argument is
                // used only when no cloud file was found.
                if (me.downloadThumbnail(file.getSourceId(), file.hasPendingTag(), size)) {
                    runPreviewTask(file.getSourceId(), size);
                } else {
                    return false;
                }
            } else {
                if (me.downloadThumbnail(sourceId, global, size)) {
                    runPreviewTask(sourceId, size);
                } else {
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Checks and increments under the map's monitor, so two threads cannot both pass the limit
     * check with the same count. Worked trace: counts go null→1, 1→2, 2→3; at 3 the next call is
     * refused.
     */
    private boolean registerRequest(@NonNull String sourceId, @NonNull ThumbnailSize size) {
        synchronized (repeatCounts) {
            if (isRequestAllowed(sourceId, size)) {
                RequestKey key = new RequestKey(sourceId, size);
                Integer count = repeatCounts.get(key);
                repeatCounts.put(key, count != null ? count.intValue() + 1 : 1);
                return true;
            }
            return false;
        }
    }

    private static boolean isRequestAllowed(@NonNull String sourceId, @NonNull ThumbnailSize size) {
        RequestKey key = new RequestKey(sourceId, size);
        Integer count = repeatCounts.get(key);
        // Also allows a key with no entry, so the first request always passes.
        if (count == null || count.intValue() <= 2) {
            return true;
        }
        Log.d("ThumbnailDownloader", "Number of repeats is exceeded for sourceId=" + sourceId);
        return false;
    }

    /**
     * Returns a bitmap only for web image types; other types return null. JPEGs first try the
     * embedded EXIF thumbnail, then any image falls back to a subsampled full decode; both results
     * are rotated to match EXIF orientation.
     */
    private Bitmap decodeImagePreview(String filePath, int requiredThumbSize) {
        String ext = FileUtils.getExtension(filePath);
        String mime = MimeUtils.getMimeTypeForExtension(ext);
        Bitmap bitmap = null;
        if (MimeUtils.isWebImage(mime)) {
            if (MimeUtils.isJpeg(MimeUtils.getMimeTypeForExtension(LocalFileUtils.getExtension(filePath)))) {
                try { // try get the thumbnail from Exif tag
                    ExifInterface exif = MediaStoreUtils.readExif(filePath);
                    if (exif != null && exif.hasThumbnail()) {
                        byte[] thumb = exif.getThumbnail();
                        if (thumb != null) {
                            // If decoding returns null, the size check below throws, the catch
                            // clears the bitmap and the full decode is tried.
                            bitmap = BitmapFactory.decodeByteArray(thumb, 0, thumb.length);
                            int thumbMaxSide = bitmap.getHeight() > bitmap.getWidth()
                                    ? bitmap.getHeight() : bitmap.getWidth();
                            // Worked number: a 160×120 EXIF thumbnail has max side 160, so it is
                            // kept up to a required size of 240 (160 × 1.5); at 300 the full image
                            // is decoded instead.
                            if (requiredThumbSize > (int) (thumbMaxSide * 1.5f)) {
                                // thumbnail is too small, build it from the image instead
                                bitmap = null;
                            } else {
                                // apply the rotation
                                bitmap = applyExifRotation(bitmap, filePath);
                            }
                        }
                    }
                } catch (Exception e) {
                    Log.error("ThumbnailDownloader", String.format("Get EXIF for %s fail", filePath), e);
                    bitmap = null;
                }
            }
            if (bitmap == null) { // try to build thumbnail from the image
                try {
                    BitmapFactory.Options defaultOptions = new BitmapFactory.Options();
                    // Bounds-only pass: reads dimensions and mime type without allocating pixels.
                    defaultOptions.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(filePath, defaultOptions);
                    if (MimeUtils.isImage(defaultOptions.outMimeType) && defaultOptions.outHeight > 0
                            && defaultOptions.outWidth > 0) {
                        int origSize = (defaultOptions.outHeight > defaultOptions.outWidth)
                                ? defaultOptions.outHeight : defaultOptions.outWidth;
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        // Worked number: a 4000 px long side with a required 500 gives 8.
                        // BitmapFactory treats values of 1 or less as 1, so a required size above
                        // the image size decodes it at full resolution.
                        options.inSampleSize = origSize / requiredThumbSize;
                        bitmap = BitmapFactory.decodeFile(filePath, options);
                        if (bitmap != null) {
                            bitmap = applyExifRotation(bitmap, filePath);
                        }
                    }
                } catch (Exception e) {
                    Log.error("ThumbnailDownloader", String.format("Get preview for %s fail", filePath), e);
                    bitmap = null;
                }
            }
        }
        return bitmap;
    }

    /**
     * Asks BookUtils for the PDF renderer on first use and renders under the lock; returns null
     * while no renderer is available.
     */
    private Bitmap renderPdfPreview(String filePath, int thumbSize) {
        synchronized (lock) {
            if (pdfRenderer == null) {
                pdfRenderer = BookUtils.askForPdfThumbnail();
            }
            PreviewFactory renderer = pdfRenderer;
            if (renderer == null) {
                return null;
            }
            return renderer.createPreview(filePath, thumbSize);
        }
    }

    /**
     * Takes one frame with MediaMetadataRetriever and crops it to a square; the retriever is
     * released in the finally block even when reading fails, and any exception gives null.
     */
    private Bitmap renderVideoFrame(String filePath, int thumbSize) {
        synchronized (lock) {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                try {
                    retriever.setDataSource(filePath);
                    // A negative time lets the retriever choose a representative frame.
                    Bitmap bitmap = retriever.getFrameAtTime(-1);
                    if (bitmap != null) {
                        return scaleBitmap(bitmap, thumbSize);
                    }
                    return null;
                } finally {
                    retriever.release();
                }
            } catch (Exception e) {
                Log.error("ThumbnailDownloader", String.format("Create video preview for %s fail", filePath), e);
                return null;
            }
        }
    }

    /**
     * Downloads the server thumbnail into the cache file for the key and returns true once the
     * save call completed. The loop repeats only on ResourceNotCreatedException, while the network
     * is up and registerRequest still allows it; every other outcome breaks out.
     */
    private boolean downloadThumbnail(@NonNull String sourceId, boolean global, @NonNull ThumbnailSize size) {
        if (!registerRequest(sourceId, size)) {
            return false;
        }

        Log.d("ThumbnailDownloader", "Start downloading thumbnail for file " + sourceId);

        boolean result = false;
        FileCache fileCache = FileCache.getInstance();
        boolean killed = false;
        String cacheKey = FileCache.buildFileName(sourceId, toCacheFileType(size));
        FileCache.CacheType cacheType = FileCache.getCacheType(global);
        // No cache file for the key means nothing is downloaded, although the attempt was already
        // counted above.
        File file = fileCache.findFile(cacheKey, cacheType);
        if (file != null) {
            while (!killed && ConnectionHelper.isNetworkAvailable(true)) {
                try {
                    Api.getInstance().getFilesBuilder()
                            .saveThumbnailToFile(sourceId, global, size, file);
                    result = true;
                    // An empty download is removed from the cache, yet the method still returns
                    // true.
                    if (file.length() > 0) {
                        fileCache.refresh(cacheKey, cacheType);
                    } else {
                        fileCache.remove(cacheKey, cacheType);
                    }
                    // Success clears the attempt count so later refreshes of this key are not
                    // limited.
                    repeatCounts.remove(new RequestKey(sourceId, size));
                    break;
                } catch (RestStatusCodeException e) {
                    if (e instanceof InvalidSignatureException) {
                        // For small sizes this exception is handled by the checks below instead.
                        if (!isSmallSize(size)) {
                            Log.warn("ThumbnailDownloader",
                                    String.format("Thumbnail for file %s is invalid signature", sourceId), e);
                            // Dropping the pending task and the count lets a later request start
                            // again from scratch.
                            pendingTasks.remove(buildCacheKey(sourceId, size));
                            repeatCounts.remove(new RequestKey(sourceId, size));
                            killed = true;
                            fileCache.remove(cacheKey, cacheType);
                            break;
                        }
                    }
                    if (e instanceof ResourceNotCreatedException) {
                        Log.warn("ThumbnailDownloader",
                                String.format("Thumbnail for file %s creating. Repeat request.", sourceId), e);
                        // Each retry counts as an attempt; with the first registration this allows
                        // three tries in total, with 500 ms pauses.
                        if (!registerRequest(sourceId, size)) {
                            killed = true;
                            fileCache.remove(cacheKey, cacheType);
                            break;
                        }
                        try {
                            Thread.sleep(500L);
                        } catch (InterruptedException ignored) {
                            // ignore
                        }
                    } else if (e instanceof ResourceNotFoundException) {
                        Log.warn("ThumbnailDownloader",
                                String.format("Thumbnail for file %s not found.", sourceId), e);
                        RequestKey key = new RequestKey(sourceId, size);
                        // Setting the count to 3 makes isRequestAllowed refuse this key until a
                        // success removes it.
                        repeatCounts.put(key, Integer.valueOf(3));
                        killed = true;
                        fileCache.remove(cacheKey, cacheType);
                        break;
                    } else if (e instanceof AbusiveContentException && !isSmallSize(size)) {
                        pendingTasks.remove(buildCacheKey(sourceId, size));
                        repeatCounts.remove(new RequestKey(sourceId, size));
                        killed = true;
                        // Notifies local listeners through a broadcast, for sizes other than the
                        // small ones.
                        PackageUtils.getLocalBroadcastManager().sendBroadcast(new Intent("ACTION_USE_ABUSIVE_CONTENT"));
                        Log.warn("ThumbnailDownloader",
                                String.format("Thumbnail for file %s with abusive content.", sourceId), e);
                        fileCache.remove(cacheKey, cacheType);
                        break;
                    } else {
                        Log.error("ThumbnailDownloader", String.format("Download thumbnail for file %s fail", sourceId), e);
                        fileCache.remove(cacheKey, cacheType);
                        break;
                    }
                } catch (IOException e) {
                    Log.error("ThumbnailDownloader", String.format("Saving thumbnail for file %s fail", sourceId), e);
                    fileCache.remove(cacheKey, cacheType);
                    break;
                } catch (ForsharedSdkException e) {
                    Log.error("ThumbnailDownloader", String.format("Download thumbnail for file %s fail", sourceId), e);
                    fileCache.remove(cacheKey, cacheType);
                    break;
                }
            }
        }

        return result;
    }

    /**
     * Applies the EXIF orientation with a matrix: the rotation goes first, then a horizontal
     * mirror for the flipped variants. NORMAL or a missing EXIF returns the input bitmap itself;
     * other cases return a bitmap built from the matrix.
     */
    private Bitmap applyExifRotation(Bitmap bitmap, String filePath) {
        ExifInterface exif = MediaStoreUtils.readExif(filePath);
        if (exif == null) {
            return bitmap;
        }
        int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        int rotation;
        boolean flip;
        switch (orientation) {
            // Transpose is treated as 90° plus mirror and transverse as 270° plus mirror; vertical
            // flip becomes 180° plus horizontal mirror, which gives the same image.
            case ExifInterface.ORIENTATION_TRANSPOSE:
                rotation = 90;
                flip = true;
                break;
            case ExifInterface.ORIENTATION_ROTATE_90:
                rotation = 90;
                flip = false;
                break;
            case ExifInterface.ORIENTATION_TRANSVERSE:
                rotation = 270;
                flip = true;
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                rotation = 270;
                flip = false;
                break;
            case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                rotation = 180;
                flip = true;
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                rotation = 180;
                flip = false;
                break;
            case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
                rotation = 0;
                flip = true;
                break;
            case ExifInterface.ORIENTATION_NORMAL:
                return bitmap;
            // Unknown orientation values get an identity matrix.
            default:
                rotation = 0;
                flip = false;
                break;
        }
        Matrix matrix = new Matrix();
        if (rotation != 0) {
            matrix.postRotate(rotation);
        }
        if (flip) {
            matrix.postScale(-1.0f, 1.0f);
        }
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
    }

    public static synchronized ThumbnailDownloader getInstance() {
        return ShareFolderSingleton.obtain(PackageUtils.getAppContext());
    }

    /**
     * ThumbnailUtils.extractThumbnail scales and center-crops to a thumbSize square; zero
     * dimensions or a failure give null.
     */
    private Bitmap scaleBitmap(Bitmap bitmap, int thumbSize) {
        Bitmap result;
        try {
            if (bitmap.getHeight() > 0 && bitmap.getWidth() > 0) {
                result = ThumbnailUtils.extractThumbnail(bitmap, thumbSize, thumbSize);
                return result;
            }
        } catch (Exception e) {
            Log.error("ThumbnailDownloader", "getScaledBitmap fail", e);
        }
        result = null;
        return result;
    }

    /**
     * Worked example: id abc and LARGE give "abc:LARGE"; used for pendingTasks, not for FileCache
     * names.
     */
    public static String buildCacheKey(@NonNull String sourceId, @NonNull ThumbnailSize size) {
        return sourceId + ":" + size.name();
    }

    /**
     * Maps each thumbnail size to its cache file type; a value not listed falls back to
     * THUMBNAIL_SMALL.
     */
    public static FileCache.CacheFileType toCacheFileType(ThumbnailSize size) {
        switch (size) {
            case XSMALL:
                return FileCache.CacheFileType.THUMBNAIL_XSMALL;
            case SMALL:
                return FileCache.CacheFileType.THUMBNAIL_SMALL;
            case SMEDIUM:
                return FileCache.CacheFileType.THUMBNAIL_SMEDIUM;
            case MEDIUM:
                return FileCache.CacheFileType.THUMBNAIL_MEDIUM;
            case LARGE:
                return FileCache.CacheFileType.THUMBNAIL_LARGE;
            case XLARGE:
                return FileCache.CacheFileType.THUMBNAIL_XLARGE;
        }
        return FileCache.CacheFileType.THUMBNAIL_SMALL;
    }

    /**
     * Decodes a local file into a bitmap and stores it under sourceId and size; returns true only
     * when FileCache accepted it. In the reader build only book and office types are handled;
     * otherwise images, videos and audio with embedded art are handled.
     */
    private boolean loadPreview(@NonNull String sourceId, @NonNull String localPath, String mime, @NonNull ThumbnailSize size, boolean global) {
        boolean result = false;
        Bitmap bitmap = null;
        if (!LocalFileUtils.fileExists(localPath)) {
            return false;
        }
        if (PackageUtils.is4sharedReader()) {
            String ext = LocalFileUtils.getExtension(localPath);
            if (MimeUtils.isOfficeDocument(mime) || FileTypes.isReaderExtension(ext)) {
                int requiredThumbSize;
                // DjVu is chosen by mime type, while epub and txt are chosen by file extension.
                if (!TextUtils.isEmpty(mime) && "image/vnd.djvu".equalsIgnoreCase(mime)) {
                    requiredThumbSize = Math.min(size.getWidth(), size.getHeight());
                    synchronized (lock) {
                        if (djvuRenderer == null) {
                            djvuRenderer = BookUtils.askForDjvuThumbnail();
                        }
                        PreviewFactory renderer = djvuRenderer;
                        if (renderer != null) {
                            bitmap = renderer.createPreview(localPath, requiredThumbSize);
                        }
                    }
                } else if ("epub".equalsIgnoreCase(ext)) {
                    requiredThumbSize = Math.min(size.getWidth(), size.getHeight());
                    synchronized (lock) {
                        if (epubRenderer == null) {
                            epubRenderer = BookUtils.askForEpubThumbnail();
                        }
                        PreviewFactory renderer = epubRenderer;
                        if (renderer != null) {
                            bitmap = renderer.createPreview(localPath, requiredThumbSize);
                        }
                    }
                } else if ("txt".equalsIgnoreCase(ext)) {
                    requiredThumbSize = Math.min(size.getWidth(), size.getHeight());
                    synchronized (lock) {
                        if (txtRenderer == null) {
                            txtRenderer = BookUtils.askForTxtThumbnail();
                        }
                        PreviewFactory renderer = txtRenderer;
                        if (renderer != null) {
                            bitmap = renderer.createPreview(localPath, requiredThumbSize);
                        }
                    }
                } else {
                    // Remaining reader documents go to the PDF renderer only if their lower-cased
                    // mime is in EBOOK_MIME_TYPES.
                    if (StringUtils.isNotEmpty(mime) && ArrayUtils.arrayContains(FileTypes.EBOOK_MIME_TYPES, mime.toLowerCase())) {
                        bitmap = renderPdfPreview(localPath, Math.min(size.getWidth(), size.getHeight()));
                    }
                }
            }
        } else {
            if (MimeUtils.isImage(mime)) {
                bitmap = decodeImagePreview(localPath, Math.min(size.getWidth(), size.getHeight()));
            } else if (MimeUtils.isVideo(mime)) {
                bitmap = renderVideoFrame(localPath, Math.min(size.getWidth(), size.getHeight()));
            } else if (MimeUtils.isAudio(mime)) {
                synchronized (lock) {
                    // Embedded cover art is read under the shared lock and then cropped to a
                    // square like video frames.
                    Bitmap art = MediaUtils.getEmbeddedArt(new File(localPath));
                    if (art != null) {
                        bitmap = scaleBitmap(art, Math.min(size.getWidth(), size.getHeight()));
                    }
                }
            }
        }

        if (bitmap != null) {
            String cacheKey = FileCache.buildFileName(sourceId, toCacheFileType(size));
            result = FileCache.getInstance().putBitmap(cacheKey, bitmap, FileCache.getCacheType(global));
        }

        return result;
    }

    private static void runPreviewTask(String sourceId, ThumbnailSize size) {
        // Passes the id, size and the constant 2 to a TaskRunnable run in the background.
        PackageUtils.runInBackground(new TaskRunnable(sourceId, size, 2));
    }

    /**
     * SMEDIUM, SMALL and XSMALL count as small; these skip the special handling of invalid
     * signature and abusive content.
     */
    private static boolean isSmallSize(ThumbnailSize size) {
        return size == ThumbnailSize.SMEDIUM
                || size == ThumbnailSize.SMALL
                || size == ThumbnailSize.XSMALL;
    }

    /**
     * Held on pendingTasks, the same monitor requestThumbnail uses, so no task is queued between
     * clearing and swapping the pool. The queue is cleared first because shutdown lets queued work
     * finish and the next pool reads the same queue; tasks already running still complete.
     */
    public void cancelAll() {
        Log.d("ThumbnailDownloader", "Cancel update Thumbnails");
        synchronized (pendingTasks) {
            workQueue.clear();
            executor.shutdown();
            executor = new ThumbnailExecutor();

            pendingTasks.clear();
        }
    }

    /**
     * Returns null when the cursor state is not valid; otherwise delegates with the cursor's
     * source id and global flag.
     */
    public ThumbnailResult getThumbnail(@NonNull ContentsCursor cursor,
                                        ThumbnailSize size,
                                        boolean hq) {
        ThumbnailResult thumb = null;
        if (cursor.isValidCursorState()) {
            String sid = cursor.getSourceId();
            boolean global = cursor.isGlobalNonUser();
            thumb = requestThumbnail(sid, global, size, hq);
        }
        return thumb;
    }


    /**
     * Returns the requested size if cached and then queues nothing. Otherwise it returns the
     * closest cached size and, when loadThumbnails is set, queues, moves up or refreshes a
     * download task for the requested size.
     */
    public ThumbnailResult requestThumbnail(@NonNull String sourceId,
                                            boolean global,
                                            ThumbnailSize size,
                                            boolean loadThumbnails) {
        ThumbnailResult result;
        if (size == null) {
            Log.warn("ThumbnailDownloader", "Request thumbnail with NULL size for " + sourceId);
            return null;
        }
        result = getCachedThumbnail(sourceId, global, size);
        if (result == null) {
            List<ThumbnailResult> results = new ArrayList<>(8);
            // Collects cached results in enum order, so the list below is sorted by ordinal.
            for (ThumbnailSize temp : ThumbnailSize.values()) {
                ThumbnailResult tempResult = getCachedThumbnail(sourceId, global, temp);
                if (tempResult != null) {
                    results.add(tempResult);
                }
            }
            if (results.size() > 0) {
                for (ThumbnailResult thumbnailResult : results) {
                    result = thumbnailResult;
                    // Picks the first cached size whose ordinal reaches the requested one, or the
                    // last cached one if none does. Example: asking for MEDIUM with SMALL and
                    // XLARGE cached returns XLARGE, provided XLARGE's ordinal is not below
                    // MEDIUM's.
                    if (result.getSize().ordinal() >= size.ordinal()) {
                        break;
                    }
                }
            }
            if (loadThumbnails) {
                // queue the thumbnail for loading
                synchronized (pendingTasks) {
                    String cacheKey = buildCacheKey(sourceId, size);
                    ThumbnailTask task = pendingTasks.get(cacheKey);
                    if (task == null) {
                        Log.d("ThumbnailDownloader", "Request thumbnail from WEB for " + sourceId + ", size: " + size);
                        task = new ThumbnailTask(sourceId, global, size);
                        pendingTasks.put(cacheKey, task);
                        executor.execute(task);
                    } else if (!task.isReady()) {
                        // Removing and re-executing puts a waiting task at the tail, which the
                        // LIFO queue serves next; a task already running is not found, so it is
                        // left alone.
                        if (executor.remove(task)) {
                            Log.d("ThumbnailDownloader", "Change priority in queue for " + sourceId + ", size: " + size);
                            executor.execute(task);
                        }
                    } else if (System.currentTimeMillis() - task.getLoadedAt() > 10000L) {
                        Log.d("ThumbnailDownloader", "Force update thumbnail for " + sourceId + ", size: " + size);
                        task.reset();
                        executor.execute(task);
                    } else {
                        Log.d("ThumbnailDownloader", "Skip update. Thumbnail for " + sourceId + " loaded, size: " + size);
                    }
                }
            }
        }

        return result;
    }

    /**
     * Returns the cached file for this exact size, or null.
     */
    public ThumbnailResult getCachedThumbnail(@NonNull String sourceId, boolean global, ThumbnailSize size) {
        FileCache fileCache = FileCache.getInstance();
        String cacheKey = FileCache.buildFileName(sourceId, toCacheFileType(size));
        File file = fileCache.getFile(cacheKey, FileCache.getCacheType(global));
        if (file != null) {
            return new ThumbnailResult(size, file);
        }
        return null;
    }

    /**
     * Key for repeatCounts: equal when the source ids are equal (both null counts as equal) and
     * the sizes are the same enum constant; hashCode matches these rules.
     */
    private static class RequestKey {
        private String sourceId;
        private ThumbnailSize size;

        public RequestKey(String sourceId, ThumbnailSize size) {
            this.sourceId = sourceId;
            this.size = size;
        }

        @Override
        public boolean equals(Object o) {
            boolean result = false;
            if (this == o ||
                    (o != null &&
                            o.getClass() == RequestKey.class &&
                            (((RequestKey) o).sourceId != null ?
                                    ((RequestKey) o).sourceId.equals(this.sourceId) : this.sourceId == null) &&
                            ((RequestKey) o).size == this.size)) {
                result = true;
            }
            return result;
        }

        @Override
        public int hashCode() {
            int result = (this.sourceId != null ? this.sourceId.hashCode() : 0);
            return 31 * result + (this.size != null ? this.size.hashCode() : 0);
        }
    }

    /**
     * Runs generateThumbnail once for its key; ready and loadedAt tell requestThumbnail whether it
     * is waiting, finished recently, or due for a rerun.
     */
    private class ThumbnailTask implements Runnable {
        private String sourceId;
        /**
         * Passed to generateThumbnail as its global flag.
         */
        private boolean cacheable;
        private ThumbnailSize size;
        private AtomicBoolean ready = new AtomicBoolean(false);
        private AtomicLong loadedAt = new AtomicLong(0);

        ThumbnailTask(@NonNull String sourceId, boolean cacheable, @NonNull ThumbnailSize size) {
            this.sourceId = sourceId;
            this.cacheable = cacheable;
            this.size = size;
        }

        long getLoadedAt() {
            return loadedAt.get();
        }

        public boolean isReady() {
            return ready.get();
        }

        /**
         * Clears both fields before the task is submitted again, so a second caller sees it as
         * waiting.
         */
        public void reset() {
            ready.set(false);
            loadedAt.set(0);
        }

        @Override
        public void run() {
            generateThumbnail(ThumbnailDownloader.this, sourceId, cacheable, size);
            // loadedAt is written before ready, so a caller that sees ready as true also reads
            // this time.
            loadedAt.set(System.currentTimeMillis());
            ready.set(true);
        }
    }

    /**
     * The size field is the size actually found in the cache, which may differ from the one
     * requested.
     */
    public static class ThumbnailResult {
        private final ThumbnailSize size;
        private final File file;

        public ThumbnailResult(ThumbnailSize size, File file) {
            this.size = size;
            this.file = file;
        }

        public ThumbnailSize getSize() {
            return size;
        }

        public File getFile() {
            return file;
        }
    }
}
