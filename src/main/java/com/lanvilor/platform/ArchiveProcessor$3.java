package com.lanvilor.platform;

import android.database.Cursor;

import com.lanvilor.client.CloudFile;
import com.lanvilor.sdk.models.CloudFolderModel;
import com.lanvilor.sdk.wrapper.utils.PackageUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ArchiveProcessor$3 implements ArchiveProcessor.ExtractCallback {
    /**
     * Maps an archive item index to its CloudFile. Indices not in the map are ignored by both
     * callbacks.
     */
    private Map itemMap;

    ArchiveProcessor$3(Map map) {
        this.itemMap = map;
    }

    @Override
    public final void setState(int index, ArchiveProcessor.ExtractState state) {
        CloudFile sourceFile = (CloudFile) this.itemMap.get(index);
        if (sourceFile != null) {
            ArchiveProcessor.setStates(state, sourceFile.getSourceId());
        }
    }

    @Override
    public final void checkCancelled(int index) throws InterruptedException {
        CloudFile sourceFile = (CloudFile) this.itemMap.get(index);
        // The CANCEL state is set from outside through setStates. It is checked only before an
        // entry starts.
        if (sourceFile != null && ArchiveProcessor.getState(sourceFile.getSourceId()) == ArchiveProcessor.ExtractState.CANCEL) {
            throw new InterruptedException();
        }
    }

    public static void persistItems(CloudFolderModel[] items) {
        if (!android.support.customtabs.a_2.a(items)) {
            ProcessorTransaction tx = new ProcessorTransaction();
            for (CloudFolderModel item : items) {
                android.support.a.a.c.a_2.a(item, true, tx);
            }
            tx.execute(new ItemsPersistCallback());
        }
    }

    public static void persistItemIds(CloudFolderModel[] items) {
        // items must not be null, because its length is read directly.
        ProcessorTransaction tx = new ProcessorTransaction();
        String[] ids = new String[items.length];
        int i = 0;
        for (CloudFolderModel item : items) {
            ids[i] = item.getId();
            i++;
        }
        android.support.a.a.c.a_2.a(ids, true, tx);
        tx.execute(new ItemIdsPersistCallback());
    }

    public static List<CachedArchiveRecord> loadFolders() {
        List<CachedArchiveRecord> result = new ArrayList<>();
        Cursor cursor = PackageUtils.getContentResolver().query(ArchiveStatesContract.getContentUri(),
                ArchiveStatesContract.PROJECTION, ArchiveStatesContract.getSelection(), null, null);
        // A null cursor gives an empty list. Column 0 is read as a string and column 1 as an int.
        // The cursor is closed even if reading throws.
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    result.add(new CachedArchiveRecord(cursor.getString(0), cursor.getInt(1)));
                }
            } finally {
                cursor.close();
            }
        }
        return result;
    }
}
