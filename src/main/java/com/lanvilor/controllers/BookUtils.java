/*
 * Returns thumbnail factories for DjVu, EPUB, PDF and plain-text files in reader builds, by
 * loading reader classes by name and calling their static getInstance. Other builds and any lookup
 * failure get null, so callers must handle null.
 */
package com.lanvilor.controllers;

import app.ui.PreviewFactory;

import com.lanvilor.sdk.wrapper.utils.PackageUtils;
import com.lanvilor.utils.Log;

import java.lang.reflect.Method;

public class BookUtils {
    private static final String TAG = BookUtils.class.getSimpleName();

    public static PreviewFactory askForDjvuThumbnail() {
        if (PackageUtils.is4sharedReader()) {
            return getInstance("com.lanvilor.reader.djvu.DjvuThumbnail");
        }
        return null;
    }

    public static PreviewFactory askForEpubThumbnail() {
        if (PackageUtils.is4sharedReader()) {
            return getInstance("com.lanvilor.reader.pdf.EpubThumbnail");
        }
        return null;
    }

    public static PreviewFactory askForPdfThumbnail() {
        if (PackageUtils.is4sharedReader()) {
            return getInstance("com.lanvilor.reader.pdf.PdfThumbnail");
        }
        return null;
    }

    public static PreviewFactory askForTxtThumbnail() {
        if (PackageUtils.is4sharedReader()) {
            return getInstance("com.lanvilor.reader.pdf.TxtThumbnail");
        }
        return null;
    }

    /**
     * Any failure, such as a missing class, no getInstance method, an exception inside it or a
     * result that is not a PreviewFactory, is logged as a warning and returns null instead of
     * throwing.
     */
    public static PreviewFactory getInstance(final String clazzName) {
        try {
            final Class clazz = Class.forName(clazzName);
            final Method method = clazz.getMethod("getInstance");
            return (PreviewFactory) method.invoke(clazz);
        } catch (Exception e) {
            Log.warn(TAG, "Thumbnail class cannot be find: " + e.getMessage());
            return null;
        }
    }
}
