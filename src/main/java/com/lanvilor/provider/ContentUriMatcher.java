/*
 * Extends UriMatcher with -1 as the no-match code and classifies a Uri by its code on the instance
 * CloudUriMatcher returns.
 */
package com.lanvilor.provider;

import android.content.UriMatcher;
import android.net.Uri;

import com.lanvilor.sdk.wrapper.utils.PackageUtils;

public class ContentUriMatcher extends UriMatcher {
    public static final int baseMatchCode = 0;

    public ContentUriMatcher() {
        super(-1);
    }

    public synchronized static ContentUriMatcher getInstance() {
        return CloudUriMatcher.getInstance(PackageUtils.getAppContext());
    }

    /**
     * True only for match codes 25, 26, 27 and 40; any other code, including -1 for no match,
     * gives false.
     */
    public static boolean isFeedOrFavouritesUri(Uri uri) {
        int match = getInstance().match(uri);

        switch (match) {
            case 25:
            case 26:
            case 27:
            case 40:
                return true;
            default:
                return false;
        }
    }
}
