/*
 * Builds a cover bitmap for an EPUB file. getInstance hands out one lazily created shared
 * instance. createPreview opens the file as a zip, reads the book lazily as UTF-8, takes its cover
 * image resource and decodes the raw bytes. A static lock makes concurrent preview calls run one
 * at a time. The result is null when the book has no cover or an IOException occurs.
 */
package com.lanvilor.reader.pdf;

import app.ui.PreviewFactory;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import androidx.annotation.NonNull;

import java.io.IOException;

import nl.siegmann.epublib.domain.Book;
import nl.siegmann.epublib.domain.Resource;
import nl.siegmann.epublib.epub.EpubReader;

import net.sf.jazzlib.ZipFile;

public class EpubThumbnail implements PreviewFactory {
    private static final String TAG = EpubThumbnail.class.getName();
    private static final Object mSyncObj = new Object();
    private static EpubThumbnail mInstance = null;

    /**
     * Decodes the whole byte array at the image's own resolution; BitmapFactory returns null when
     * the bytes are not a decodable image.
     */
    private Bitmap createBitmap(@NonNull final byte [] filePathAsBuffer, final int sizeX, final int sizeY) {
        return BitmapFactory.decodeByteArray(filePathAsBuffer, 0, filePathAsBuffer.length);
    }

    /**
     * The second null check inside the lock stops two threads that both saw null from each
     * building an instance.
     */
    public static EpubThumbnail getInstance(){
        if (mInstance == null)
            synchronized (EpubThumbnail.class) {
                if (mInstance == null)
                    mInstance = new EpubThumbnail();
            }
        return mInstance;
    }

    /**
     * @param cachePath - path to source file
     * @param size - size of thumbnail in pixels
     */
    @Override
    public Bitmap createPreview(@NonNull final String cachePath, final int size) {
        Bitmap result = null;

        // The lock is static, so every caller in the process waits its turn, whichever instance it
        // holds.
        synchronized (mSyncObj) {
            ZipFile zipFile = null;
            try {
                zipFile = new ZipFile(cachePath);
                Book book = new EpubReader().readEpubLazy(zipFile, "UTF-8");
                Resource cover = book.getCoverImage();
                if (cover != null)
                    result = createBitmap(cover.getData(),size,size);
            } catch (IOException e) {
                com.lanvilor.utils.Log.error(TAG,e.getMessage(),e);
            } finally {
                // Closing in finally releases the zip handle even when reading the book throws.
                if (zipFile != null) {
                    try {
                        zipFile.close();
                    } catch (IOException e) {
                        com.lanvilor.utils.Log.error(TAG,e.getMessage(),e);
                    }
                }
            }
        }

        // Null when the cover is missing, the bytes don't decode, or an IOException was logged.
        return result;
    }
}
