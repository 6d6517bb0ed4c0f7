package com.lanvilor.utils;

import android.content.ContentResolver;
import android.database.Cursor;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

/**
 * Photos and videos of the device's media store, shown as local items. Their source ids have the
 * form "MEDIA_IMAGE_42" / "MEDIA_VIDEO_42" (media type and media store id).
 */
@SuppressWarnings("deprecation")
public final class MediaStoreUtils {

    private static final String MEDIA_PREFIX = "MEDIA_";

    /** Media type of image items (MediaItem.mediaType). */
    private static final int MEDIA_TYPE_IMAGE = 1;
    /** Media type of video items (MediaItem.mediaType). */
    private static final int MEDIA_TYPE_VIDEO = 2;

    /** Flags of the media thumbnails (none: plain previews). */
    public static final int mediaFlags = 0;

    /** Marker read by the media item comparators. */
    public static final int INIT_MARKER = 0;

    private static final String[] PROJECTION = {
            MediaStore.MediaColumns._ID,
            MediaStore.MediaColumns.DATA,
            MediaStore.MediaColumns.DISPLAY_NAME,
            MediaStore.MediaColumns.MIME_TYPE,
            MediaStore.MediaColumns.SIZE,
            MediaStore.MediaColumns.DATE_MODIFIED,
            MediaStore.MediaColumns.DATE_ADDED
    };

    private MediaStoreUtils() {
    }

    /** One photo or video of the media store. */
    public static class MediaItem {
        /** MEDIA_TYPE_IMAGE or MEDIA_TYPE_VIDEO. */
        public int mediaType;
        /** The media store's file type: MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE (1) or _VIDEO (3). */
        public int type;
        public long mediaId;
        public String path;
        public String name;
        /** The name shown for the item (the file name). */
        public String displayName;
        /** Key that orders items added on the same day: the item's path. */
        public String key;
        public String mimeType;
        public long size;
        /** Last change, in milliseconds. */
        public long modified;
        /** When the item was added to the media store, in milliseconds. */
        public long dateAdded;

        /** Orders by the time the item was added, older first. */
        public int compareWith(MediaItem other) {
            return Long.compare(dateAdded, other.dateAdded);
        }
    }

    public static boolean isMediaStoreId(String sourceId) {
        return sourceId != null && sourceId.startsWith(MEDIA_PREFIX);
    }

    public static boolean isMediaId(String sourceId) {
        return isMediaStoreId(sourceId);
    }

    /** Photos and videos of the media store are what the camera upload sends. */
    public static boolean isCameraUpload(String sourceId) {
        return isMediaStoreId(sourceId);
    }

    private static Uri contentUri(int mediaType) {
        return mediaType == MEDIA_TYPE_VIDEO
                ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
    }

    /** Items of one media type (MEDIA_TYPE_IMAGE or MEDIA_TYPE_VIDEO) that match the selection. */
    public static ArrayList<MediaItem> queryMediaItems(int mediaType, String selection, String[] selectionArgs) {
        ArrayList<MediaItem> result = new ArrayList<>();
        ContentResolver resolver = AppContext.getApplication().getContentResolver();
        Cursor cursor = null;
        try {
            cursor = resolver.query(contentUri(mediaType), PROJECTION, selection, selectionArgs, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    result.add(readItem(cursor, mediaType));
                }
            }
        } catch (SecurityException e) {
            Log.error("MediaStoreUtils", e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /** All photos and videos. */
    public static ArrayList<MediaItem> queryAllMediaItems() {
        ArrayList<MediaItem> result = queryMediaItems(MEDIA_TYPE_IMAGE, null, null);
        result.addAll(queryMediaItems(MEDIA_TYPE_VIDEO, null, null));
        return result;
    }

    public static ArrayList<MediaItem> getMediaItems() {
        return queryAllMediaItems();
    }

    private static MediaItem readItem(Cursor cursor, int mediaType) {
        MediaItem item = new MediaItem();
        item.mediaType = mediaType;
        item.type = mediaType == MEDIA_TYPE_VIDEO
                ? MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO
                : MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE;
        item.mediaId = cursor.getLong(0);
        item.path = cursor.getString(1);
        item.name = cursor.getString(2);
        if (TextUtils.isEmpty(item.name) && !TextUtils.isEmpty(item.path)) {
            item.name = new File(item.path).getName();
        }
        item.displayName = item.name;
        item.key = item.path != null ? item.path : String.valueOf(item.mediaId);
        item.mimeType = cursor.getString(3);
        item.size = cursor.getLong(4);
        // The media store keeps seconds.
        item.modified = cursor.getLong(5) * 1000L;
        item.dateAdded = cursor.getLong(6) * 1000L;
        return item;
    }

    /** The item of a "MEDIA_<type>_<id>" source id, or null when it is not in the media store. */
    public static MediaItem findMediaItem(String sourceId) {
        if (!isMediaStoreId(sourceId)) {
            return null;
        }
        int sep = sourceId.lastIndexOf('_');
        long id;
        try {
            id = Long.parseLong(sourceId.substring(sep + 1));
        } catch (NumberFormatException e) {
            return null;
        }
        String typeName = sourceId.substring(MEDIA_PREFIX.length(), Math.max(MEDIA_PREFIX.length(), sep));
        int[] types = "VIDEO".equals(typeName) ? new int[]{MEDIA_TYPE_VIDEO}
                : "IMAGE".equals(typeName) ? new int[]{MEDIA_TYPE_IMAGE}
                : new int[]{MEDIA_TYPE_IMAGE, MEDIA_TYPE_VIDEO};
        for (int type : types) {
            ArrayList<MediaItem> items = queryMediaItems(type, MediaStore.MediaColumns._ID + "=?",
                    new String[]{String.valueOf(id)});
            if (!items.isEmpty()) {
                return items.get(0);
            }
        }
        return null;
    }

    /** The file of a media store item, or null. */
    public static File getMediaFile(String sourceId) {
        MediaItem item = findMediaItem(sourceId);
        if (item != null && !TextUtils.isEmpty(item.path)) {
            return new File(item.path);
        }
        return null;
    }

    /** The file path a file or media-store URI points at, or null. */
    public static String getPath(Uri uri) {
        if (uri == null) {
            return null;
        }
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme()) || uri.getScheme() == null) {
            return uri.getPath();
        }
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            Cursor cursor = null;
            try {
                cursor = AppContext.getApplication().getContentResolver().query(uri,
                        new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    return cursor.getString(0);
                }
            } catch (RuntimeException e) {
                Log.error("MediaStoreUtils", e.getMessage());
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return null;
    }

    /** The Exif data of a JPEG file, or null when it cannot be read. */
    public static ExifInterface readExif(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        try {
            return new ExifInterface(path);
        } catch (IOException | RuntimeException e) {
            Log.error("MediaStoreUtils", e.getMessage());
            return null;
        }
    }

    /** The date the photo was taken, from its Exif data, or null. */
    public static Date readExifDate(String path) {
        ExifInterface exif = readExif(path);
        if (exif == null) {
            return null;
        }
        String value = exif.getAttribute(ExifInterface.TAG_DATETIME_ORIGINAL);
        if (TextUtils.isEmpty(value)) {
            value = exif.getAttribute(ExifInterface.TAG_DATETIME);
        }
        return parseExifDate(value);
    }

    public static Date parseExifDate(String value) {
        return ConvertUtils.parseExifDate(value);
    }
}
