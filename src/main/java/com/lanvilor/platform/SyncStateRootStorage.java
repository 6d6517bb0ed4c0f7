/*
 * Lists the trash-folder rows whose state is not idle and pairs each row's source id with its
 * integer state in an IdCount. The query goes to the trash folders URI with
 * caller_is_syncadapter=true. An empty list comes back when the resolver returns no cursor or no
 * row matches.
 */
package com.lanvilor.platform;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

import com.lanvilor.provider.CloudContract;
import com.lanvilor.sdk.wrapper.utils.PackageUtils;

import app.sync2.IdCount;

import java.util.ArrayList;
import java.util.List;

public class SyncStateRootStorage {

    public static List<IdCount> getPendingRootStates() {
        ArrayList<IdCount> items = new ArrayList<>();
        Uri sharesUri = CloudContract.TrashUris.getTrashFoldersUri().buildUpon()
                .appendQueryParameter("caller_is_syncadapter", "true").build();
        ContentResolver resolver = PackageUtils.getContentResolver();
        Cursor cursor = resolver.query(sharesUri, StateProjection.projection,
                "state<>" + CloudContract.StateValues.STATE_IDLE.getValue(), null, null);
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    // Index 0 is source_id and index 1 is state, following StateProjection.
                    items.add(new IdCount(cursor.getString(0), cursor.getInt(1)));
                }
            } finally {
                cursor.close();
            }
        }
        return items;
    }

    private static final class StateProjection {
        public static final String[] projection = {
                "source_id",
                "state"
        };
    }
}
