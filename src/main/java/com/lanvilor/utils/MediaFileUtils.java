package com.lanvilor.utils;

import android.media.MediaMetadataRetriever;

import java.io.File;

/**
 * Reads what a media file says about itself.
 */
public final class MediaFileUtils {

    private MediaFileUtils() {
    }

    /**
     * The file's media info, or null when it can't be read.
     */
    public static MediaFileInfo getMediaInfo(File file) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(file.getAbsolutePath());
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            MediaFileInfo info = new MediaFileInfo();
            info.duration = duration != null ? Long.parseLong(duration) / 1000 : 0;
            return info;
        } catch (RuntimeException e) {
            return null;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    public static final class MediaFileInfo {
        /**
         * In seconds.
         */
        public long duration;
    }
}
