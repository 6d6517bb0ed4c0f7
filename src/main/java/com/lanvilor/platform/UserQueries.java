/*
 * Reads user rows from the users URI and maps them by column name through CursorWrapperEx. Lookup
 * works by email, optionally limited to fake-email rows, or by user id. Each lookup returns the
 * first match or null.
 */
package com.lanvilor.platform;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

import com.lanvilor.client.CloudUser;
import com.lanvilor.core.CursorWrapperEx;
import com.lanvilor.provider.CloudContract;
import com.lanvilor.sdk.wrapper.utils.PackageUtils;

import java.util.Date;

public class UserQueries {

    /**
     * modified is stored as epoch millis, and temp_type is read as an int and converted through
     * TempType.setValue.
     */
    public static CloudUser fromCursor(CursorWrapperEx cursor) {
        return new CloudUser(cursor.getLong("_id"),
                cursor.getString("user_id"),
                cursor.getString("first_name"),
                cursor.getString("last_name"),
                cursor.getString("email"),
                cursor.getString("profile_url"),
                new Date(cursor.getLong("modified")),
                CloudUser.TempType.setValue(cursor.getInt("temp_type")));
    }

    public static CloudUser findByEmail(String email, boolean includeFakes) {
        // Lowercased to match UserStorage.buildUserValues, which stores emails in lower case; a
        // null email throws here.
        String[] selectionArgs = {email.toLowerCase()};
        String selection = "email=?";
        // The flag narrows the match: with it, only rows whose temp_type equals FAKE_EMAIL are
        // found.
        if (includeFakes)
            selection = UserSelection.fakeEmailSelection;
        ContentResolver resolver = PackageUtils.getContentResolver();
        Uri contentUri = CloudContract.Users.getUsersUri();
        Cursor cursor = resolver.query(contentUri, null, selection, selectionArgs, null);
        if (cursor != null) {
            CursorWrapperEx cursorWrapper = new CursorWrapperEx(cursor);
            try {
                // Moving forward from the initial position lands on the first row; any further
                // matches are ignored.
                if (cursor.moveToNext()) {
                    return UserQueries.fromCursor(cursorWrapper);
                }
            } finally {
                cursorWrapper.close();
            }
        }
        return null;
    }

    public static CloudUser findByUserId(String userId) {
        ContentResolver resolver = PackageUtils.getContentResolver();
        Uri contentUri = CloudContract.Users.getUsersUri();
        Cursor cursor = resolver.query(contentUri, null, "user_id=?", new String[]{userId}, null);
        if (cursor != null) {
            CursorWrapperEx cursorWrapper = new CursorWrapperEx(cursor);
            try {
                if (cursor.moveToNext()) {
                    return UserQueries.fromCursor(cursorWrapper);
                }
            } finally {
                cursorWrapper.close();
            }
        }
        return null;
    }

    public static final class UserSelection {
        /**
         * The literal is built with TempType.toString(), the same form buildUserValues writes into
         * temp_type, so the comparison matches stored fake rows.
         */
        public static final String fakeEmailSelection = "email=? AND temp_type=" + CloudUser.TempType.FAKE_EMAIL.toString();
    }
}
