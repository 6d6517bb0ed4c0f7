/*
 * Reads embedded cover art and basic tags from media files through one shared
 * MediaMetadataRetriever. Each public method checks that the file exists and is non-empty, then
 * sets the data source and reads under a lock on the retriever, so calls from different threads
 * cannot interleave. Failures are logged and give null.
 */
package com.lanvilor.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;

import java.io.File;
import java.io.Serializable;

public class MediaUtils {
    /**
     * Shared by every call; readMediaInfo and extractMetadata read whatever source was set last,
     * so they must run inside the synchronized block after setDataSource.
     */
    private static final MediaMetadataRetriever retriever = new MediaMetadataRetriever();

    public static Bitmap getEmbeddedArt(File file) {
        Bitmap result = null;
        if (file.exists() && file.length() > 0) {
            synchronized (retriever) {
                try {
                    retriever.setDataSource(file.getAbsolutePath());
                    byte[] art = retriever.getEmbeddedPicture();
                    if (art != null) {
                        // Stays null when the file has no embedded picture or BitmapFactory cannot
                        // decode the bytes.
                        result = BitmapFactory.decodeByteArray(art, 0, art.length);
                    }
                } catch (Exception e) {
                    Log.error("MediaUtils", e.getMessage(), e);
                }
            }
        }
        return result;
    }

    public static MediaInfo readInfo(File file) {
        if (file.exists() && file.length() > 0) {
            synchronized (retriever) {
                try {
                    retriever.setDataSource(file.getAbsolutePath());
                    return readMediaInfo();
                } catch (Exception e) {
                    Log.error("MediaUtils", e.getMessage(), e);
                }
            }
        }
        return null;
    }

    /**
     * Only album, artist and title end up in the returned MediaInfo.
     */
    private static MediaInfo readMediaInfo() {
        MediaInfo result = new MediaInfo();
        ConvertUtils.parseIntOrDefault(extractMetadata(MediaMetadataRetriever.METADATA_KEY_CD_TRACK_NUMBER, -1), 1);
        ConvertUtils.parseIntOrDefault(extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR, -1), 0);
        extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE, 30);
        result.album = extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM, 25);
        result.artist = extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST, 26);
        result.title = extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE, 31);
        extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE, -1);
        extractMetadata(43, -1);
        int duration = ConvertUtils.parseIntOrDefault(extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION, -1), 0);
        if (duration > 1000) {
            int seconds = duration / 1000;
        }
        return result;
    }

    /**
     * Returns the value for key, or the value for backupKey when the first is null and backupKey
     * is not negative, so -1 turns the fallback off. The result stays null if neither key has a
     * value.
     */
    private static String extractMetadata(int key, int backupKey) {
        MediaMetadataRetriever retriever = MediaUtils.retriever;
        String result = retriever.extractMetadata(key);
        if (result == null && backupKey >= 0) {
            result = retriever.extractMetadata(backupKey);
        }
        return result;
    }

    public static class MediaInfo implements Serializable {
        public String album;
        public String artist;
        public String title;
    }

    public static com.google.gson.Gson getGson() {
        return ConvertUtils.getGson();
    }

    public static String formatDuration(int seconds) {
        return ConvertUtils.formatDuration(seconds);
    }
}
