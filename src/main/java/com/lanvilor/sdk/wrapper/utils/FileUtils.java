/*
 * Helpers for file names and for turning a Uri into an Api.FileEntry. Names follow a "name
 * (n).ext" duplicate pattern: stripDuplicateSuffix drops the " (n)" part and getNextDuplicateName
 * increments it. Both split the name using getNameWithoutExtension and getExtension. resolveUri
 * takes the path straight from file URIs and looks content URIs up through the content resolver.
 */
package com.lanvilor.sdk.wrapper.utils;

import android.annotation.SuppressLint;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.lanvilor.sdk.wrapper.Api;
import com.lanvilor.utils.Log;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Small helper class for working with File system
 */
public class FileUtils {

    /**
     * matches() must cover the whole base name, so the lazy first group takes everything before
     * the last "(digits)": "a (1) (2)" gives "a (1) " and "2".
     */
    private static final Pattern DUPLICATE_SUFFIX_PATTERN = Pattern.compile("(.*?)\\((\\d+)\\)");

    /**
     * Returns the base name without extension or directory: "report (2).pdf" gives "report", and
     * "report.pdf" gives "report". Only one space before the bracket is dropped.
     */
    public static String stripDuplicateSuffix(String fileName) {
        String filePrefix = getNameWithoutExtension(fileName);
        if (!TextUtils.isEmpty(filePrefix) && filePrefix.endsWith(")")) {
            Matcher matcher = DUPLICATE_SUFFIX_PATTERN.matcher(filePrefix);
            if (matcher.matches()) {
                String groupBeforeSuffix = matcher.group(1);
                if (groupBeforeSuffix.endsWith(" ")) {
                    return groupBeforeSuffix.substring(0, groupBeforeSuffix.length() - 1);
                }
                return groupBeforeSuffix;
            }
        }
        return filePrefix;
    }

    @SuppressLint("DefaultLocale")
    private static String buildDuplicateName(String nameWithoutSuffix, int nextSuffix, String extension) {

        String name;
        // With no extension no dot is added: ("notes", 1, "") gives "notes (1)".
        if (TextUtils.isEmpty(extension)) {
            name = String.format("%s (%d)", nameWithoutSuffix, nextSuffix);
        } else {
            name = String.format("%s (%d).%s", nameWithoutSuffix, nextSuffix, extension);
        }
        return name;
    }

    /**
     * "report (2).PDF" has extension "pdf", lowercased, and base "report (2)", so the result is
     * "report (3).pdf". "notes.txt" has no suffix and becomes "notes (1).txt". Any directory part
     * of the path is dropped.
     */
    public static String getNextDuplicateName(String fileName) {
        String extension = getExtension(fileName);
        String filePrefix = getNameWithoutExtension(fileName);

        Matcher matcher = DUPLICATE_SUFFIX_PATTERN.matcher(filePrefix);
        String name;
        if (matcher.matches()) {
            String groupBeforeSuffix = matcher.group(1);
            if (groupBeforeSuffix.endsWith(" ")) {
                groupBeforeSuffix = groupBeforeSuffix.substring(0, groupBeforeSuffix.length() - 1);
            }
            // A count too large for an int makes parseInt throw NumberFormatException.
            int nextSuffix = Integer.parseInt(matcher.group(2)) + 1;

            name = buildDuplicateName(groupBeforeSuffix, nextSuffix, extension);
        } else {
            name = buildDuplicateName(filePrefix, 1, extension);
        }

        return name;
    }

    private static String getNameWithoutExtension(String fileName) {
        if (!TextUtils.isEmpty(fileName)) {
            final int lastSlashIndex = fileName.lastIndexOf("/");
            // A slash at index 0 is not stripped, so "/a.txt" yields "/a".
            if (lastSlashIndex > 0) {
                fileName = fileName.substring(lastSlashIndex + 1);
            }
        }

        final String prefix;
        if (!TextUtils.isEmpty(fileName)) {
            final int lastDotIndex = fileName.lastIndexOf(".");
            // A dot at index 0 marks no extension, so ".bashrc" is kept whole.
            if (lastDotIndex > 0) {
                prefix = fileName.substring(0, lastDotIndex);
            } else {
                prefix = fileName;
            }
        } else {
            prefix = "";
        }

        return prefix;
    }

    public static String getExtension(String fileName) {
        if (!TextUtils.isEmpty(fileName)) {
            final int lastDotIndex = fileName.lastIndexOf(".");
            // Returns the text after the last dot, lowercased; the result is "" when there is no
            // dot or the dot comes first.
            if (lastDotIndex > 0) {
                return fileName.substring(lastDotIndex + 1).toLowerCase();
            }
        }

        return "";
    }

    public static String getUpperExtension(String fileName) {
        return getExtension(fileName).toUpperCase();
    }

    /**
     * Returns null for a missing or unknown scheme, an empty path, a query with no row or an empty
     * data path, and a query that throws.
     */
    public static Api.FileEntry resolveUri(Uri uri) {
        String scheme = uri.getScheme();

        // If no scheme given, nothing to do here.
        if (!TextUtils.isEmpty(scheme)) {
            switch (scheme.toLowerCase()) {
            case "file":
                if (!TextUtils.isEmpty(uri.getPath())) {
                    return new Api.FileEntry(0L, uri.getPath());
                }
                break;

            case "content":
                // For this single authority the last path segment is used as the path, with id 0,
                // and no query is made.
                if ("com.google.android.apps.photos.content".equals(uri.getAuthority())
                        && !TextUtils.isEmpty(uri.getLastPathSegment())) {
                    return new Api.FileEntry(0L, uri.getLastPathSegment());
                }

                String[] projection = new String[] {android.provider.MediaStore.MediaColumns._ID,
                        android.provider.MediaStore.MediaColumns.DATA, };

                // try-with-resources closes the cursor on every exit, and only the first row is
                // read.
                try (Cursor cursor = PackageUtils.getContentResolver().query(uri, projection, null, null, null)) {
                    if (cursor != null && cursor.moveToFirst()) {
                        long id = cursor.getLong(cursor.getColumnIndexOrThrow(android.provider.MediaStore.MediaColumns._ID));
                        final String path = cursor.getString(cursor.getColumnIndexOrThrow(android.provider.MediaStore.MediaColumns.DATA));
                        return !TextUtils.isEmpty(path) ? new Api.FileEntry(id, path) : null;
                    }
                } catch (Exception e) {
                    Log.error("FileUtils", e.getMessage(), e);
                }
                break;
            }
        }

        return null;
    }

}
