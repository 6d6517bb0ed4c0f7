/*
 * Builds one process-wide matcher that maps path patterns under CloudContract.AUTHORITY to integer
 * codes. getInstance creates it on the first call, registers every pattern on it while the
 * OnViewChangedNotifier is swapped out, and returns the same object afterwards. The codes are not
 * in path order, so a new pattern needs a code that no line below already uses. Codes 50 and 51
 * exist only when the PackageUtils check succeeds at that first call.
 */
package com.lanvilor.provider;

import android.content.Context;

import com.lanvilor.sdk.wrapper.utils.PackageUtils;

import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Класс для сопоставления URI
 *
 */
public final class CloudUriMatcher extends ContentUriMatcher {
    /**
     * Cached matcher. It is null until the first getInstance call, which fills it and registers
     * all patterns.
     */
    private static CloudUriMatcher instance;

    /**
     * Private, so instances come only from getInstance. The context argument is accepted but not
     * stored.
     */
    private CloudUriMatcher(Context context) {

    }


    /**
     * Later calls skip registration and return the cached matcher, ignoring their context
     * argument.
     */
    public static CloudUriMatcher getInstance(Context context) {
        if (instance == null) {
            // Clear the current scope while registering and restore it afterwards
            OnViewChangedNotifier previous = OnViewChangedNotifier.replaceNotifier(null);
            // The application context is passed, so no activity context is handed to the matcher.
            instance = new CloudUriMatcher(context.getApplicationContext());
            String authority = CloudContract.AUTHORITY;
            instance.addURI(authority, "files", 1);
            instance.addURI(authority, "files/#", 2);
            instance.addURI(authority, "folders", 3);
            instance.addURI(authority, "folders/#", 4);
            instance.addURI(authority, "folders/*", 52);
            instance.addURI(authority, "folders/*/files", 5);
            instance.addURI(authority, "folders/*/folders", 6);
            instance.addURI(authority, "folders/*/contents", 9);
            instance.addURI(authority, "files/*/contents", 39);
            instance.addURI(authority, "folders/*/file/#", 7);
            instance.addURI(authority, "folders/*/file/*", 44);
            instance.addURI(authority, "folders/*/folder/#", 8);
            instance.addURI(authority, "folders/*/folder/*", 53);
            instance.addURI(authority, "download_queue", 10);
            instance.addURI(authority, "trash", 11);
            instance.addURI(authority, "trash/files", 32);
            instance.addURI(authority, "trash/files/*", 34);
            instance.addURI(authority, "trash/folders", 33);
            instance.addURI(authority, "trash/folders/*", 35);
            instance.addURI(authority, "shares", 12);
            instance.addURI(authority, "shares/#", 13);
            instance.addURI(authority, "notifications", 14);
            instance.addURI(authority, "notifications/#", 15);
            instance.addURI(authority, "uploads", 16);
            instance.addURI(authority, "uploads/#", 17);
            instance.addURI(authority, "downloads", 18);
            instance.addURI(authority, "addtofav", 19);
            instance.addURI(authority, "favourites", 37);
            instance.addURI(authority, "favourites/#", 38);
            instance.addURI(authority, "permissions", 21);
            instance.addURI(authority, "permissions/#", 22);
            instance.addURI(authority, "users", 23);
            instance.addURI(authority, "users/#", 24);
            instance.addURI(authority, "users_owner", 41);
            instance.addURI(authority, "search", 25);
            instance.addURI(authority, "search/#", 26);
            instance.addURI(authority, "search/*", 40);
            instance.addURI(authority, "search_category/#", 27);
            instance.addURI(authority, "history", 28);
            instance.addURI(authority, "history/#", 29);
            instance.addURI(authority, "history_view", 30);
            instance.addURI(authority, "feed_view", 31);
            instance.addURI(authority, "history_grouped", 36);
            instance.addURI(authority, "local_folders", 42);
            instance.addURI(authority, "media_store", 43);
            instance.addURI(authority, "owners", 45);
            instance.addURI(authority, "owners/#", 46);
            instance.addURI(authority, "deep_link/*", 47);
            // Evaluated once. Registration runs only while instance is null, so the result of this
            // check at first use fixes whether codes 50 and 51 exist for the life of the process.
            if (PackageUtils.is4sharedReader()) {
                instance.addURI(authority, "my_library", 50);
                instance.addURI(authority, "my_library_name", 51);
            }
            instance.addURI(authority, "positions", 48);
            instance.addURI(authority, "positions/*", 49);
            OnViewChangedNotifier.replaceNotifier(previous);
        }
        return instance;
    }
}
