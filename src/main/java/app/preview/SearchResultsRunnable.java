/*
 * Runs an offline search in four steps. It splits the query into words, reads one page of
 * downloaded files whose names contain any of the words, and tags each file with a shared request
 * uuid, category 100, the query and its position in the whole result list. Dirty files are then
 * updated or inserted against the files URI carrying those tags, in a single batch. The batch
 * notifies the search category URI and runs with a callback that gets the collected parent ids.
 */
package app.preview;

import android.database.Cursor;
import android.net.Uri;

import com.lanvilor.client.CloudFile;
import com.lanvilor.fragments.SearchFragment;
import com.lanvilor.platform.BatchOperation;
import com.lanvilor.platform.FileProcessor;
import com.lanvilor.platform.FileRecordOperations;
import com.lanvilor.provider.CloudContract;
import com.lanvilor.provider.CloudProvider;
import com.lanvilor.sdk.wrapper.utils.PackageUtils;

import app.dispatch.ContentSwapCallback;
import text.StringBuilders;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.UUID;

public final class SearchResultsRunnable implements Runnable {

    @Override
    public final void run() {
        final String query = this.query;
        int startedOffset = offset;
        final int limit = this.limit;
        int defaultValue = SearchFragment.ZERO;

        // Only a whitespace-only query gives no words. Leading spaces before a word are dropped.
        // An empty query gives an empty word, and "%%" matches every downloaded name.
        String[] words = query.replaceFirst("^\\s+(?=\\S)", "").split("\\s+");
        List<CloudFile> list;
        if (words.length == 0) {
            list = new ArrayList<>();
        } else {
            // Paging reaches the provider as limit and offset query parameters on the files URI.
            Uri searchUri = CloudContract.Files2.getContentUri(false).buildUpon()
                    .appendQueryParameter("limit", String.valueOf(limit))
                    .appendQueryParameter("offset", String.valueOf(startedOffset)).build();
            // Downloaded files whose name contains any of the query words
            String selection = StringBuilders.create("download_status > 0 AND (name LIKE ")
                    .append(CloudProvider.escapeSqlString(StringBuilders.create("%").append(words[0].toLowerCase()).append("%").toString()))
                    .toString();
            // For example, "Red fox" builds download_status > 0 AND (name LIKE escaped %red% OR
            // name LIKE escaped %fox%). Each pattern is lowercased and passed through
            // escapeSqlString.
            for (int i = 1; i < words.length; i++) {
                selection = selection.concat(StringBuilders.create(" OR name LIKE ")
                        .append(CloudProvider.escapeSqlString(StringBuilders.create("%").append(words[i].toLowerCase()).append("%").toString()))
                        .toString());
            }
            String fullSelection = selection.concat(")");
            list = FileProcessor.readFiles(PackageUtils.getContentResolver().query(searchUri, null, fullSelection, null, null));
        }

        if (list.size() > 0) {
            // One uuid tags the whole page, so every row from this run shares it.
            String flagPending = UUID.randomUUID().toString();
            for (int il = 0, ul = list.size(); il < ul; ++il) {
                CloudFile file = list.get(il);

                file.setPendingTag(flagPending);
                file.setSyncState(100);
                file.setSyncToken(query);
                // Sync flags hold the absolute rank: with offset 40, the third file (il 2) gets
                // 42.
                file.setSyncFlags(startedOffset + il);
            }

            BatchOperation batch = new BatchOperation();

            HashSet<String> parentIds = new HashSet<>(list.size());

            for (int il = 0, ul = list.size(); il < ul; ++il) {
                CloudFile file = list.get(il);

                String parentId = file.getParentId();
                if (parentId != null) {
                    parentIds.add(parentId);
                }

                // Parent ids are collected for every file, but a file is written only when isDirty
                // is true.
                if (file.isDirty()) {
                    String sourceId = file.getSourceId();

                    String requestUuid = file.getPendingTag();

                    int category = file.getSyncState();

                    String searchQuery = file.getSyncToken();

                    // Any set uuid or query selects the pending variant of the files URI and adds
                    // the category parameter. Each tag that is set is added as its own query
                    // parameter.
                    boolean pending = requestUuid != null || searchQuery != null;

                    Uri.Builder builder = CloudContract.Files2.getContentUri(pending).buildUpon();

                    if (pending) {
                        builder.appendQueryParameter("global_files_category", String.valueOf(category));
                    }

                    if (requestUuid != null) {
                        builder.appendQueryParameter("global_files_request_uuid", requestUuid);
                    }

                    if (searchQuery != null) {
                        builder.appendQueryParameter("global_files_query", searchQuery);
                    }

                    Uri uri = builder.build();

                    // The existing row with the same source id, if one exists, decides between
                    // update and insert.
                    Cursor cursor = PackageUtils.getContentResolver().query(uri, null, "source_id=?", new String[]{sourceId}, null);

                    CloudFile old = null;
                    if (cursor != null) {
                        try {
                            if (cursor.moveToFirst()) {
                                old = FileProcessor.readFile(cursor);
                            }
                        } finally {
                            cursor.close();
                        }
                    }
                    if (old != null) {
                        FileRecordOperations.updateFileRecord(old, file, true, batch);
                    } else {
                        FileRecordOperations.insertFileRecord(file, true, batch);
                    }

                    // Clears the search tags on the in-memory object after updateFileRecord or
                    // insertFileRecord has been called with the batch.
                    file.resetSyncState();
                }

            }
            // Runs once for the whole page with every parent id collected, and tells the offline
            // category's list (SearchFragment) that its rows changed. An empty result runs nothing.
            batch.markChanged(CloudContract.Files2.getSearchCategoryUri(100L));
            batch.execute(new ContentSwapCallback(parentIds, 8));
        }
    }

    /**
     * offset and limit set the page window. The raw query is used both to match names and as the
     * stored sync token.
     */
    public SearchResultsRunnable(String query, int offset, int limit) {
        this.query = query;
        this.offset = offset;
        this.limit = limit;
    }

    public final String query;
    public final int offset;
    public final int limit;
}
