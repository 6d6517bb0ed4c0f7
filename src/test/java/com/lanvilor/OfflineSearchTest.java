package com.lanvilor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;

import com.lanvilor.client.CloudFile;
import com.lanvilor.platform.BatchOperation;
import com.lanvilor.platform.FileProcessor;
import com.lanvilor.platform.FileRecordOperations;
import com.lanvilor.provider.CloudContract;
import com.lanvilor.sdk.wrapper.utils.PackageUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import app.preview.SearchResultsRunnable;

/** The offline search category (100): the downloaded files whose names match, stored as rows of the search. */
@RunWith(RobolectricTestRunner.class)
public class OfflineSearchTest {

    @Test
    public void searchFindsTheDownloadedFilesByName() throws Exception {
        BatchOperation batch = new BatchOperation();
        String[][] files = {{"tale.txt", "1"}, {"Tales.pdf", "1"}, {"notes.txt", "1"}, {"tale draft.txt", "0"}};
        for (int i = 0; i < files.length; i++) {
            CloudFile file = CloudFile.fromFile(new File("/sdcard/Books", files[i][0]));
            file.setDirty("1".equals(files[i][1]));
            FileRecordOperations.insertFileRecord(file, true, batch);
        }
        batch.execute(null);
        // on the main thread the rows are written in the background, in one batch
        String last = CloudFile.fromFile(new File("/sdcard/Books", files[files.length - 1][0])).getSourceId();
        SearchCloudTest.waitUntil(() -> FileProcessor.findBySourceId(last) != null);

        List<String> found = search("tale");
        assertEquals(List.of("tale.txt", "Tales.pdf"), found);

        // the same word typed after a space finds the same files, not every downloaded one
        assertEquals(found, search(" tale"));
    }

    private static List<String> search(String query) throws Exception {
        Uri category = CloudContract.Files2.getSearchCategoryUri(100L);
        AtomicBoolean changed = new AtomicBoolean();
        PackageUtils.getContentResolver().registerContentObserver(category, true, new ContentObserver(null) {
            @Override
            public void onChange(boolean selfChange) {
                changed.set(true);
            }
        });
        // as SearchFragment asks for the Favourites category's first page
        PackageUtils.runInBackground(new SearchResultsRunnable(query, 0, 20));
        SearchCloudTest.waitUntil(changed::get);
        assertTrue(changed.get());

        // the rows that SearchFragment's loader reads
        Uri rows = category.buildUpon().appendQueryParameter("global_files_query", query)
                .appendQueryParameter("global_files_request_uuid", "").build();
        List<String> found = new ArrayList<>();
        try (Cursor cursor = PackageUtils.getContentResolver().query(rows, null, null, null, "global_index")) {
            while (cursor.moveToNext()) {
                found.add(cursor.getString(cursor.getColumnIndexOrThrow("name")));
            }
        }
        return found;
    }
}
