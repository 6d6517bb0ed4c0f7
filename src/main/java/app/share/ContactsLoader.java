/*
 * Looks up device contacts that have email addresses and turns each row into a CloudUser. One
 * query matches a given list of addresses, the other returns starred contacts. Both return an
 * empty array, without querying, when the contacts permissions are not granted. Both collapse rows
 * by email into a HashMap. The returned order is the map's iteration order, not the query's ORDER
 * BY.
 */
package app.share;

import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.lanvilor.client.CloudUser;
import com.lanvilor.provider.CloudProvider;
import com.lanvilor.sdk.wrapper.utils.PackageUtils;

import permission.PermissionDispatcher;

import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class ContactsLoader {

    /**
     * Columns are looked up by name, so the cursor must include the contact id, display name and
     * email address columns requested by both callers.
     */
    private static CloudUser cursorToUser(Cursor cursor) {
        String id = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Contactables.CONTACT_ID));
        String displayName = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Contactables.DISPLAY_NAME));
        // Splits on single spaces and keeps only the first two parts. "Ann Marie Smith" gives
        // first "Ann" and last "Marie". A null or empty name gives both as null.
        String[] namesParts = TextUtils.split(displayName == null ? "" : displayName, " ");
        String fistName = namesParts.length > 0 ? namesParts[0] : null;
        String lastName = namesParts.length > 1 ? namesParts[1] : null;
        // The date is always the current time, not a value read from the contact.
        return new CloudUser(id, fistName, lastName,
                cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.ADDRESS)),
                null,
                new java.util.Date(System.currentTimeMillis()),
                CloudUser.TempType.NONE);
    }

    public static CloudUser[] getContactsByEmail(String[] emails) {
        String[] permissions = PermissionDispatcher.contactsPermissions;
        PermissionDispatcher.getInstance();
        if (!PermissionDispatcher.hasPermissions(permissions)) {
            return new CloudUser[0];
        }
        final ContentResolver cr = PackageUtils.getAppContext().getContentResolver();
        String[] projection = new String[]{ContactsContract.CommonDataKinds.Contactables.CONTACT_ID,
                ContactsContract.CommonDataKinds.Contactables.DISPLAY_NAME,
                ContactsContract.CommonDataKinds.Email.ADDRESS};
        // data1 is the email address column, so this matches rows whose address is in the list
        // built by CloudProvider.joinQuoted.
        String where = "data1 in (" +
                CloudProvider.joinQuoted(emails) +
                ")";

        String orderBy = ContactsContract.CommonDataKinds.Contactables.DISPLAY_NAME
                + " DESC";

        Cursor cursor = cr.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, projection, where, null, orderBy);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    // Keyed by email, so a repeated address keeps the last row read. With names in
                    // DESC order, that is the row whose name sorts lowest.
                    Map<String, CloudUser> contacts = new HashMap<String, CloudUser>();
                    do {
                        CloudUser friend = cursorToUser(cursor);
                        contacts.put(friend.getEmail(), friend);
                    } while (cursor.moveToNext());
                    Collection<CloudUser> usersCollection = contacts.values();
                    return usersCollection.toArray(new CloudUser[usersCollection.size()]);
                }
            } finally {
                // The cursor is closed even when returning from inside the loop.
                cursor.close();
            }
        }
        // Reached when the query returns null or no rows.
        return new CloudUser[0];
    }

    public static CloudUser[] getStarredContacts() {
        String[] permissions = PermissionDispatcher.contactsPermissions;
        PermissionDispatcher.getInstance();
        if (!PermissionDispatcher.hasPermissions(permissions)) {
            return new CloudUser[0];
        }
        final ContentResolver cr = PackageUtils.getAppContext().getContentResolver();
        String[] projection = new String[]{ContactsContract.CommonDataKinds.Contactables.CONTACT_ID,
                ContactsContract.CommonDataKinds.Contactables.DISPLAY_NAME,
                ContactsContract.CommonDataKinds.Email.ADDRESS};
        // STARRED is bound to "1" below. NOT LIKE '' drops rows whose address is empty.
        String where = ContactsContract.Contacts.STARRED + "=? AND " + ContactsContract.CommonDataKinds.Email.ADDRESS + " NOT LIKE ''";

        // Names without '@' first, then by name and address
        String orderBy = "CASE WHEN " + ContactsContract.Contacts.DISPLAY_NAME + " NOT LIKE '%@%' THEN 1 ELSE 2 END, "
                + ContactsContract.CommonDataKinds.Contactables.DISPLAY_NAME + ", "
                + ContactsContract.CommonDataKinds.Email.ADDRESS + " COLLATE NOCASE"
                + " AND " + ContactsContract.CommonDataKinds.Contactables.DISPLAY_NAME + " DESC";

        Cursor cursor = cr.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, projection, where, new String[]{"1"}, orderBy);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    // Deduplicates by email exactly as in getContactsByEmail.
                    Map<String, CloudUser> contacts = new HashMap<String, CloudUser>();
                    do {
                        CloudUser friend = cursorToUser(cursor);
                        contacts.put(friend.getEmail(), friend);
                    } while (cursor.moveToNext());
                    Collection<CloudUser> usersCollection = contacts.values();
                    return usersCollection.toArray(new CloudUser[usersCollection.size()]);
                }
            } finally {
                cursor.close();
            }
        }
        return new CloudUser[0];
    }
}
