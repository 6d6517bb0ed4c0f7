/*
 * Lists the file extensions and MIME types the reader handles and answers case-insensitive
 * membership checks against them. The reader and office getters expose these lists only when the
 * PackageUtils reader check passes, and otherwise return an empty array. The join helpers turn a
 * list into one semicolon-separated string.
 */
package com.lanvilor.utils;

import android.text.TextUtils;

import com.lanvilor.sdk.wrapper.utils.PackageUtils;

public class FileTypes {

    public static final String[] DOC_EXTENSIONS = {"doc", "docx", "pps", "ppt", "pptx", "rtf", "xls", "xlsx"};

    /**
     * Eight reader-only extensions followed by the eight DOC_EXTENSIONS, sixteen entries in a new
     * array.
     */
    public static final String[] READER_EXTENSIONS = ArrayUtils.concatArrays(
            new String[]{"pdf", "epub", "cbz", "txt", "xps", "djvu", "djv", "fb2"}, DOC_EXTENSIONS);

    public static final String[] EBOOK_MIME_TYPES = {
            "application/pdf",
            "application/epub",
            "application/epub+zip",
            "application/x-cbr",
            "image/vnd.djvu",
            "application/x-fictionbook",
            "application/x-fictionbook+xml"
    };
    public static final String[] DJVU_MIME_TYPES = {"image/vnd.djvu"};

    /** Types whose pages are images only, so the reader offers no text search for them. */
    public static final String[] NO_SEARCH_MIME_TYPES = DJVU_MIME_TYPES;
    /**
     * The seven EBOOK_MIME_TYPES come first, then the six office types, all lowercase so that
     * lowercased input can match.
     */
    public static final String[] OFFICE_MIME_TYPES = ArrayUtils.concatArrays(EBOOK_MIME_TYPES, new String[] {
            "application/vnd.ms-xpsdocument",
            "application/vnd.openxmlformats-officedocument.wordprocessingml.document",
            "application/vnd.openxmlformats-officedocument.presentationml.presentation",
            "application/rtf",
            "application/msword",
            "application/vnd.ms-excel"
    });
    /**
     * Lowercases before the lookup, so "DOCX" matches. The extension must be non-null here, unlike
     * isDocExtensionNonEmpty, which returns false for null or empty input.
     */
    public static boolean isDocExtension(String extension) {
        return ArrayUtils.arrayContains(DOC_EXTENSIONS, extension.toLowerCase());
    }

    public static String[] getOfficeMimeTypes() {
        return PackageUtils.is4sharedReader() ? OFFICE_MIME_TYPES : new String[0];
    }

    /**
     * Any type that MimeUtils.isText accepts counts first; otherwise mimeType is lowercased, so it
     * must be non-null at that point.
     */
    public static boolean isOfficeMimeType(String mimeType) {
        return MimeUtils.isText(mimeType) || ArrayUtils.arrayContains(OFFICE_MIME_TYPES, mimeType.toLowerCase());
    }

    public static final String[] READER_EXTENSIONS_ALIAS = READER_EXTENSIONS;

    public static String[] getReaderExtensions() {
        // Returns the shared READER_EXTENSIONS array itself, so callers must not modify it.
        return PackageUtils.is4sharedReader() ? READER_EXTENSIONS_ALIAS : new String[0];
    }

    public static boolean isDocExtensionNonEmpty(String extension) {
        return !TextUtils.isEmpty(extension) && ArrayUtils.arrayContains(DOC_EXTENSIONS, extension.toLowerCase());
    }

    public static boolean isReaderExtension(String s) {
        if (StringUtils.isNullOrEmpty(s))
            return false;
        return ArrayUtils.arrayContains(READER_EXTENSIONS, s.toLowerCase());
    }

    /**
     * E.g. {"pdf", "epub"} gives "pdf;epub", and a single entry is returned unchanged. The array
     * must be non-null, while joinNullable maps null to "".
     */
    public static String joinExtensions(String[] array) {
        if (array.length > 0) {
            return (array.length > 1) ? TextUtils.join(";", array) : array[0];

        } else
            return "";
    }

    public static String joinNullable(String[] strings) {
        if (strings == null || strings.length <= 0)
            return "";
        return strings.length > 1 ? TextUtils.join(";", strings) : strings[0];
    }
}
