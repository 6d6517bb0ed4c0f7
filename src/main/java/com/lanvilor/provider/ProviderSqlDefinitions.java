/*
 * Builds, once when the class loads, the SQL text that creates the provider's SQLite views, drops
 * views and tables, and rewrites one kind of history row, plus small helpers that format column
 * definitions. One folder column list is built first and reused as the folder half of the
 * contents_folders, trash_contents and history_grouped views. Their UNION ALL branches pair
 * columns by position, so the file and folder column lists must keep the same order. The views
 * read other tables and views, such as history_view_with_groupdate and contents_files, which must
 * exist when a view is queried. Enum values and selections from CloudContract are pasted into the
 * SQL as text.
 */
package com.lanvilor.provider;

import android.text.TextUtils;

/**
 * Holds only static members; each SQL string is assigned exactly once in the static initializer
 * below, so changing a view means editing its builder there.
 */
public class ProviderSqlDefinitions {

    /**
     * FOLDER
     */
    public static final String contentsFoldersViewSql;

    /**
     * FAVOURITES
     */
    public static final String favouritesViewSql;

    /**
     * CREATE VIEW header_favourites: one row per parent_id among files that pass the favourites
     * filter, with that folder's columns attached.
     */
    public static final String headerFavouritesViewSql;

    /**
     * MY_LIBRARY
     */
    public static final String myLibraryViewSql;

    /**
     * CREATE VIEW my_library_name: CloudContract.MyLibrary.query grouped by source_id and sorted
     * by name with Android's UNICODE collation.
     */
    public static final String myLibraryNameViewSql;

    /**
     * FEED
     */
    public static final String feedViewSourceSql;

    /**
     * CREATE VIEW feed_view, which wraps feedViewSourceSql in a fixed ORDER BY; the unwrapped
     * source SELECT is kept in its own field.
     */
    public static final String feedViewSql;

    /**
     * Row template for an item in progress of downloading
     */
    public static final String downloadingItemsSql;

    /**
     * Row template for an item in progress of uploading
     */
    public static final String uploadingItemsSql;

    /**
     * Header row for the "in progress" time group
     */
    public static final String emptyTimeGroupsSql;

    /**
     * TRASH
     */
    public static final String trashContentsViewSql;

    /**
     * HISTORY
     */
    public static final String historyGroupedViewSql;

    /**
     * Each drop statement below uses IF EXISTS, so it runs without error when the view or table is
     * already gone.
     */
    public static final String dropFeedViewSql;

    public static final String dropFavouritesViewSql;

    public static final String dropHeaderFavouritesViewSql;

    /**
     * Drops a table, not a view.
     */
    public static final String dropGroupdateTableSql;

    public static final String dropTrashContentsViewSql;

    public static final String dropMyLibraryViewSql;

    public static final String dropMyLibraryNameViewSql;

    /**
     * Drops the users table, which the feed query LEFT JOINs to get sender names.
     */
    public static final String dropUsersTableSql;

    /**
     * UPDATE that changes every history row of type TYPE_ADDED_TO_FAVORITES to TYPE_DOWNLOADED;
     * after it runs, no row keeps the old type.
     */
    public static final String markFavouritesHistorySql;

    /**
     * Drops history_view_with_groupdate, which my_library and feed_view read; querying those views
     * fails with no such table until it is created again.
     */
    public static final String dropHistoryViewSql;

    static {
        // Column list of a folder row, shared by the contents, trash and history views
        StringBuilder folderColumns = new StringBuilder("('folder-' || FLD._id) AS _id,0 AS content_type,FLD._id AS content_id,FLD.source_id AS source_id,FLD.name AS name,FLD.path AS path,FLD.modified AS modified,FLD.parent_id AS parent_id,NULL AS small_thumbnail_data,NULL AS medium_thumbnail_data,NULL AS large_thumbnail_data,FLD.owner_id AS owner_id,FLD.status AS status,FLD.access AS access,FLD.has_members AS has_members,FLD.user_permissions AS user_permissions,NULL AS size,NULL AS description,FLD.folder_link AS page,");
        // Folders store no mime type, so this column is a constant literal made from
        // inode/directory by CloudProvider.quoteString and then given its alias.
        folderColumns.append(CloudProvider.quoteString("inode/directory"));
        // Columns a folder lacks are NULL, so this list lines up column for column with the file
        // SELECTs it is unioned with. folder_num_children_and_files adds two counts: num_children
        // 3 and num_files 5 give 8, and a NULL in either gives a NULL sum. download_status is
        // taken from the folder's download_status_mask.
        folderColumns.append(" AS ").append("mime_type")
                .append(",NULL AS ").append("virus_scan_result")
                .append(",FLD.").append("download_status_mask").append(" AS ").append("download_status")
                .append(",NULL AS ").append("download_total_bytes").append(",NULL AS ").append("download_current_bytes")
                .append(",NULL AS ").append("download_manager_id").append(",FLD.").append("num_children")
                .append(" + FLD.").append("num_files").append(" AS ").append("folder_num_children_and_files")
                .append(",FLD.").append("permissions").append(" AS ").append("permissions")
                .append(",FLD.").append("synchronized").append(" AS ").append("synchronized")
                .append(",FLD.").append("children_synchronized").append(" AS ").append("children_synchronized")
                .append(",FLD.").append("subfiles_synchronized").append(" AS ").append("subfiles_synchronized")
                .append(",FLD.").append("state").append(" AS ").append("state")
                .append(",NULL AS ").append("id3_title").append(",NULL AS ").append("artist")
                .append(",NULL AS ").append("album").append(",NULL AS ").append("id3_info")
                .append(",NULL AS ").append("exif").append(",NULL AS ").append("apk_info")
                .append(",FLD.").append("view_type").append(" AS ").append("view_type")
                .append(",NULL AS ").append("global_request_uuid").append(",NULL AS ").append("link_source_id");
        // query is the full folder column list, ending with tmp_name and global_query in the same
        // order as the file lists. A column added here without its file counterpart shifts every
        // later column in the unions, or makes SQLite reject the UNION when the column counts
        // differ.
        String query = folderColumns.append(",NULL AS ").append("tmp_name")
                .append(",NULL AS ").append("global_query").toString();

        // contents_folders appends four columns to the folder list. The LEFT JOIN keeps folders
        // that have no supported_files_count row and gives them NULL folder_num_support_files;
        // position and total are always NULL here.
        contentsFoldersViewSql = new StringBuilder("CREATE VIEW contents_folders AS SELECT ")
                .append(query).append(", ")
                .append("FLD.num_files AS num_files,supported_files_count.num_supported_files AS folder_num_support_files,NULL AS position,NULL AS total")
                .append(" FROM ").append("folders").append(" as FLD ")
                .append("LEFT JOIN supported_files_count ON (FLD.source_id=supported_files_count.parent_id)")
                .toString();

        // Rows in the moving-to-trash state are left out of both favourites views; the getValue()
        // result is written straight into the SQL.
        CloudContract.StateValues stateMovingToTrash = CloudContract.StateValues.STATE_MOVING_TO_TRASH;
        // Unqualified filter used inside header_favourites, where only files is in scope;
        // favourites writes the same tests inline.
        String download_status_filter = new StringBuilder("download_status > 0 AND status='normal' AND state<>")
                .append(stateMovingToTrash.getValue()).toString();

        // favourites lists each file that passes the download filter, with its parent folder's
        // name as folder_name, found by matching parent_id to the folder's source_id; the LEFT
        // JOIN leaves folder_name NULL when no folder matches. Sorting by folder_name, then
        // parent_id, then file name keeps a folder's files together, and parent_id separates two
        // folders that share a name.
        favouritesViewSql = new StringBuilder("CREATE VIEW favourites AS SELECT ('file-' || F._id) AS _id,1 AS content_type,F._id AS content_id,F.source_id AS source_id,F.name AS name,F.path AS path,F.modified AS modified,F.parent_id AS parent_id,F.small_thumbnail_data AS small_thumbnail_data,F.medium_thumbnail_data AS medium_thumbnail_data,F.large_thumbnail_data AS large_thumbnail_data,F.owner_id AS owner_id,F.status AS status,NULL AS access,NULL AS has_members,NULL AS user_permissions,F.size AS size,F.description AS description,F.download_page AS page,F.mime_type AS mime_type,F.virus_scan_result AS virus_scan_result,F.download_status AS download_status,F.download_total_bytes AS download_total_bytes,F.download_current_bytes AS download_current_bytes,F.download_manager_id AS download_manager_id,NULL AS folder_num_children_and_files,NULL AS permissions,NULL AS synchronized,NULL AS children_synchronized,NULL AS subfiles_synchronized,F.state AS state,F.id3_title AS id3_title,F.artist AS artist,F.album AS album,F.id3_info AS id3_info,F.exif AS exif,F.apk_info AS apk_info,0 AS view_type,F.global_request_uuid AS global_request_uuid,F.link_source_id AS link_source_id,F.tmp_name AS tmp_name,F.global_query AS global_query, F1.name AS folder_name FROM files AS F LEFT JOIN folders AS F1 ON (F.parent_id=F1.source_id)WHERE download_status > 0 AND F.status='normal' AND F.state<>")
                .append(stateMovingToTrash.getValue())
                .append(" ORDER BY folder_name, F.").append("parent_id")
                .append(", F.").append("name")
                .toString();

        // The inner SELECT reduces the filtered files to one row per parent_id; the outer LEFT
        // JOIN then adds every folders column, so a parent_id with no folder row still appears,
        // with NULL folder columns.
        headerFavouritesViewSql = new StringBuilder("CREATE VIEW header_favourites AS SELECT * FROM (SELECT parent_id FROM files WHERE ")
                .append(download_status_filter)
                .append(" GROUP BY ").append("parent_id")
                .append(" ORDER BY ").append("name")
                .append(") AS F LEFT JOIN ").append("folders")
                .append(" AS F1 ON (F.").append("parent_id")
                .append("=F1.").append("source_id").append(")")
                .toString();

        // First branch: one header row per time_count and time_type group of history entries whose
        // contents_files row meets MyLibrary.selection, with grp_count the number of matching rows
        // and item_type 0. Its source_id is synthetic, time_type*1000+time_count, so time_type 2
        // with time_count 5 gives 2005; these keys stay distinct while time_count is between 0 and
        // 999. Second branch: one item row per matching file, with item_type 1 and grp_count 1,
        // its columns aligned by position with the header row.
        String libraryUnionSql = new StringBuilder(" SELECT NULL AS _id, -1 AS operation_type, NULL AS operation_finish_time, time_count, time_type, COUNT(*) AS grp_count, 0 AS item_type, 0 AS content_type,'' AS content_id,(time_type*1000+time_count) AS source_id,'' AS name,'' AS path,'' AS modified,'' AS parent_id,'' AS small_thumbnail_data,'' AS medium_thumbnail_data,'' AS large_thumbnail_data,'' AS owner_id,'' AS status,NULL AS access,NULL AS has_members,NULL AS user_permissions,NULL AS children_synchronized,NULL AS subfiles_synchronized,'' AS size,'' AS description,'' AS page,'' AS mime_type,'' AS virus_scan_result,'' AS download_status,'' AS download_total_bytes,'' AS download_current_bytes,'' AS download_manager_id,NULL AS folder_num_children_and_files,NULL AS permissions,NULL AS synchronized,'' AS state,'' AS id3_title,'' AS artist,'' AS album,NULL AS id3_info,NULL AS exif,NULL AS apk_info,0 AS view_type,'' AS global_request_uuid,'' AS link_source_id,'' AS tmp_name,'' AS global_query,NULL AS num_files,NULL AS folder_num_support_files,NULL AS position,NULL AS total FROM history_view_with_groupdate AS H INNER JOIN contents_files AS F ON (H.source_id=F.source_id) WHERE (")
                .append(CloudContract.MyLibrary.selection).append(") GROUP BY ").append("time_count").append(", ")
                .append("time_type").append(" UNION ALL  SELECT DISTINCT F.").append("_id").append(" AS ")
                .append("_id").append(",H.").append("operation_type").append(", H.")
                .append("operation_finish_time").append(", H.").append("time_count").append(", H.")
                .append("time_type").append(", 1 AS ").append("grp_count").append(", 1 AS ")
                .append("item_type").append(", ").append(1).append(" AS ")
                .append("content_type").append(",F.").append("_id").append(" AS ")
                .append("content_id").append(",F.").append("source_id").append(" AS ")
                .append("source_id").append(",F.").append("name").append(" AS ")
                .append("name").append(",F.").append("path").append(" AS ")
                .append("path").append(",F.").append("modified").append(" AS ")
                .append("modified").append(",F.").append("parent_id").append(" AS ")
                .append("parent_id").append(",F.").append("small_thumbnail_data").append(" AS ")
                .append("small_thumbnail_data").append(",F.").append("medium_thumbnail_data").append(" AS ")
                .append("medium_thumbnail_data").append(",F.").append("large_thumbnail_data").append(" AS ")
                .append("large_thumbnail_data").append(",F.").append("owner_id").append(" AS ")
                .append("owner_id").append(",F.").append("status").append(" AS ")
                .append("status").append(",NULL AS ").append("access").append(",NULL AS ")
                .append("has_members").append(",NULL AS ").append("user_permissions").append(",NULL AS ")
                .append("children_synchronized").append(",NULL AS ").append("subfiles_synchronized").append(",F.")
                .append("size").append(" AS ").append("size").append(",F.")
                .append("description").append(" AS ").append("description").append(",F.")
                .append("page").append(",F.").append("mime_type").append(" AS ")
                .append("mime_type").append(",F.").append("virus_scan_result").append(" AS ")
                .append("virus_scan_result").append(",F.").append("download_status").append(" AS ")
                .append("download_status").append(",F.").append("download_total_bytes").append(" AS ")
                .append("download_total_bytes").append(",F.").append("download_current_bytes").append(" AS ")
                .append("download_current_bytes").append(",F.").append("download_manager_id").append(" AS ")
                .append("download_manager_id").append(",NULL AS ").append("folder_num_children_and_files").append(",NULL AS ")
                .append("permissions").append(",NULL AS ").append("synchronized").append(",F.")
                .append("state").append(" AS ").append("state").append(",F.")
                .append("id3_title").append(" AS ").append("id3_title").append(",F.")
                .append("artist").append(" AS ").append("artist").append(",F.")
                .append("album").append(" AS ").append("album").append(",F.")
                .append("id3_info").append(" AS ").append("id3_info").append(",F.")
                .append("exif").append(" AS ").append("exif").append(",F.")
                .append("apk_info").append(" AS ").append("apk_info").append(",0 AS ")
                .append("view_type").append(",F.").append("global_request_uuid").append(" AS ")
                .append("global_request_uuid").append(",F.").append("link_source_id").append(" AS ")
                .append("link_source_id").append(",F.").append("tmp_name").append(" AS ")
                .append("tmp_name").append(",F.").append("global_query").append(" AS ")
                .append("global_query").append(",F.").append("num_files").append(",F.")
                .append("folder_num_support_files").append(",F.").append("position").append(",F.")
                .append("total").append(" FROM ").append("contents_files").append(" AS F INNER JOIN ")
                .append("history_view_with_groupdate").append(" AS H ON (H.").append("source_id").append("=F.")
                .append("source_id").append(" AND ")
                .append(CloudContract.MyLibrary.selection).append(")")
                .toString();

        // my_library collapses the union to one row per source_id, so a file with several history
        // entries appears once, and HAVING drops any kept row whose grp_count is not above 0. Rows
        // sort by item_type descending, then time_type and time_count, then newest
        // operation_finish_time first.
        myLibraryViewSql = "CREATE VIEW my_library AS" + new StringBuilder(" SELECT * FROM (")
                .append(libraryUnionSql).append(") GROUP BY ")
                .append("source_id").append(" HAVING ")
                .append("grp_count").append(">0 ORDER BY ")
                .append("item_type").append(" DESC,")
                .append("time_type").append(",")
                .append("time_count").append(",")
                .append("operation_finish_time").append(" DESC")
                .toString();

        // Unlike my_library, no HAVING filter is applied to this grouping.
        myLibraryNameViewSql = "CREATE VIEW my_library_name AS"
                + String.format(" SELECT * FROM (%s) GROUP BY source_id ORDER BY name COLLATE UNICODE ASC",
                        CloudContract.MyLibrary.query);

        // Held in locals because the feed, history_grouped and markFavouritesHistorySql strings
        // all reuse them.
        CloudContract.OperationTypeValues typeUpload = CloudContract.OperationTypeValues.TYPE_UPLOAD;
        CloudContract.OperationTypeValues typeDownloaded = CloudContract.OperationTypeValues.TYPE_DOWNLOADED;

        // Three UNION ALL branches with the same column order. The first counts upload,
        // restore-folder, restore-file and downloaded operations per operation type and time
        // group, with item_type 1. The second adds each history entry with operation_type 3 that
        // has a notifications row with the same source_id; the LEFT JOIN to users keeps it when
        // the sender is unknown, and a NULL name part makes user_name NULL. The third emits one
        // header row per distinct time group, with item_type 0 and operation_type -1.
        feedViewSourceSql = new StringBuilder(" SELECT _id, operation_type, operation_finish_time, time_count, time_type, COUNT(*) AS grp_count, 1 AS item_type, source_id, '' AS title, '' AS description, '' AS status, '' AS notification_type, '' AS need_highlight, '' AS user_id, '' AS user_name, period_from, period_to, delta, select_time FROM history_view_with_groupdate WHERE operation_type IN (")
                .append(typeUpload.getValue()).append(", ")
                .append(CloudContract.OperationTypeValues.TYPE_RESTORE_FOLDER.getValue()).append(", ")
                .append(CloudContract.OperationTypeValues.TYPE_RESTORE_FILE.getValue()).append(", ")
                .append(typeDownloaded.getValue())
                .append(") GROUP BY ").append("operation_type").append(", ")
                .append("time_count").append(", ").append("time_type")

                .append(" UNION ALL SELECT ")

                .append("t1._id, operation_type, operation_finish_time, time_count, time_type, 0 AS grp_count, 1 AS item_type, t1.source_id, t2.title AS title, t2.body AS description, t2.status, t2.type AS notification_type, t2.need_highlight AS need_highlight, t3.user_id AS user_id, trim(t3.first_name || ' ' || t3.last_name) AS user_name, period_from, period_to, delta, select_time")
                .append(" FROM ").append("history_view_with_groupdate").append(" AS t1 INNER JOIN ")
                .append("notifications").append(" AS t2  ON (t1.").append("source_id").append(" = t2.")
                .append("source_id").append(") LEFT JOIN ").append("users").append(" AS t3  ON (t2.")
                .append("sender").append(" = t3.").append("user_id").append(") WHERE ")
                .append("operation_type").append(" = 3 UNION ALL  SELECT DISTINCT ")
                .append("null, -1 AS operation_type, 0 AS operation_finish_time, time_count, time_type, 0 AS grp_count, 0 AS item_type, '' AS source_id, '' AS title, '' AS description, '' AS status, '' AS notification_type, '' AS need_highlight, '' AS user_id, '' AS user_name, 0 AS period_from, 0 AS period_to, 0 AS delta, 0 AS select_time")
                .append(" FROM ")
                .append("history_view_with_groupdate")
                .toString();

        // Within each time_type and time_count group, the header row (item_type 0) sorts ahead of
        // its items (item_type 1), then by operation_finish_time, with need_highlight descending
        // as the last tie-break. The string ends with a semicolon.
        feedViewSql = "CREATE VIEW feed_view AS"
                + String.format(" SELECT * FROM (%s) ORDER BY time_type, time_count, item_type, operation_finish_time, need_highlight DESC;",
                        feedViewSourceSql);

        // Used as the time_type of both the in-progress item rows and their header row, so they
        // all fall into one time group.
        TimeTypes timeInProgress = TimeTypes.TIME_IN_PROGRESS;

        // Placeholders: item id, operation type, finish time, group count, source id
        String inProgressItemTemplate = new StringBuilder("'file-%s',%s AS operation_type, %s AS operation_finish_time, 0 AS time_count, ")
                .append(timeInProgress.getValue()).append(" AS ").append("time_type").append(", %s AS ")
                .append("grp_count").append(", 1 AS ").append("item_type").append(", '%s' AS ")
                .append("source_id").append(", '' AS ").append("title").append(", '' AS ")
                .append("description").append(", '' AS ").append("status").append(", '' AS ")
                .append("notification_type").append(", '' AS ").append("need_highlight").append(", '' AS ")
                .append("user_id").append(", '' AS ").append("user_name").append(", '' AS ")
                .append("period_from").append(", '' AS ").append("period_to").append(", '' AS ")
                .append("delta").append(", '' AS ").append("select_time")
                .toString();

        // The format call fills only the operation type and passes "%s" back for the other four
        // slots, so the result still holds four placeholders: item id, finish time, group count
        // and source id. A later String.format with id 12 yields 'file-12' as the first column,
        // which carries no alias.
        downloadingItemsSql = new StringBuilder(" SELECT ")
                .append(String.format(inProgressItemTemplate, "%s",
                        CloudContract.OperationTypeValues.TYPE_DOWNLOADING.getValue(), "%s", "%s", "%s"))
                .toString();
        // Same as downloadingItemsSql, with TYPE_UPLOADING as the operation type.
        uploadingItemsSql = new StringBuilder(" SELECT ")
                .append(String.format(inProgressItemTemplate, "%s",
                        CloudContract.OperationTypeValues.TYPE_UPLOADING.getValue(), "%s", "%s", "%s"))
                .toString();

        // A complete header row for the in-progress group, with item_type 0, grp_count 0 and
        // operation_type -1. Its columns are in the same order as the item templates, and it has
        // no placeholders.
        emptyTimeGroupsSql = " SELECT " + new StringBuilder("null, -1 AS operation_type, 0 AS operation_finish_time, 0 AS time_count, ")
                .append(timeInProgress.getValue()).append(" AS ").append("time_type").append(", 0 AS ")
                .append("grp_count").append(", 0 AS ").append("item_type").append(", '' AS ")
                .append("source_id").append(", '' AS ").append("title").append(", '' AS ")
                .append("description").append(", '' AS ").append("status").append(", '' AS ")
                .append("notification_type").append(", '' AS ").append("need_highlight").append(", '' AS ")
                .append("user_id").append(", '' AS ").append("user_name").append(", '' AS ")
                .append("period_from").append(", '' AS ").append("period_to").append(", '' AS ")
                .append("delta").append(", '' AS ").append("select_time")
                .toString();

        // trash_contents unions folder rows from trash_folders, built from the shared folder list,
        // with file rows from trash_files in the same column order. Folders get the 'folder-' _id
        // prefix and files get 'file-', so folder 7 and file 7 stay distinct as 'folder-7' and
        // 'file-7'.
        trashContentsViewSql = new StringBuilder("CREATE VIEW trash_contents AS SELECT ")
                .append(query).append(" FROM ").append("trash_folders")
                .append(" AS FLD UNION ALL SELECT ")
                .append("('file-' || F._id) AS _id,1 AS content_type,F._id AS content_id,F.source_id AS source_id,F.name AS name,F.path AS path,F.modified AS modified,F.parent_id AS parent_id,F.small_thumbnail_data AS small_thumbnail_data,F.medium_thumbnail_data AS medium_thumbnail_data,F.large_thumbnail_data AS large_thumbnail_data,F.owner_id AS owner_id,F.status AS status,NULL AS access,NULL AS has_members,NULL AS user_permissions,F.size AS size,F.description AS description,F.download_page AS page,F.mime_type AS mime_type,F.virus_scan_result AS virus_scan_result,F.download_status AS download_status,F.download_total_bytes AS download_total_bytes,F.download_current_bytes AS download_current_bytes,F.download_manager_id AS download_manager_id,NULL AS folder_num_children_and_files,NULL AS permissions,NULL AS synchronized,NULL AS children_synchronized,NULL AS subfiles_synchronized,F.state AS state,F.id3_title AS id3_title,F.artist AS artist,F.album AS album,F.id3_info AS id3_info,F.exif AS exif,F.apk_info AS apk_info,0 AS view_type,F.global_request_uuid AS global_request_uuid,F.link_source_id AS link_source_id,F.tmp_name AS tmp_name,F.global_query AS global_query")
                .append(" FROM ").append("trash_files")
                .append(" AS F;")
                .toString();

        // CloudContract.stateFilter is inserted as raw SQL in both branches below, where it
        // applies to files joined with history.
        String stateFilter = CloudContract.stateFilter;
        // First branch: files with an upload or downloaded history entry and a non-null parent_id,
        // with item_type 1 and folder_id set to parent_id. Second branch: folder rows with
        // item_type 2 and folder_id set to source_id, kept only when a file in that folder has
        // such an entry; the literal 0 fills the operation_finish_time slot the folder list lacks.
        // GROUP BY _id leaves one row per file even when it has several history entries. Ordering
        // by item_type puts all files before all folders, then orders by folder_id and finish
        // time.
        historyGroupedViewSql = new StringBuilder("CREATE VIEW history_grouped AS SELECT * FROM(Select ('file-' || F._id) AS _id,1 AS content_type,F._id AS content_id,F.source_id AS source_id,F.name AS name,F.path AS path,F.modified AS modified,F.parent_id AS parent_id,F.small_thumbnail_data AS small_thumbnail_data,F.medium_thumbnail_data AS medium_thumbnail_data,F.large_thumbnail_data AS large_thumbnail_data,F.owner_id AS owner_id,F.status AS status,NULL AS access,NULL AS has_members,NULL AS user_permissions,F.size AS size,F.description AS description,F.download_page AS page,F.mime_type AS mime_type,F.virus_scan_result AS virus_scan_result,F.download_status AS download_status,F.download_total_bytes AS download_total_bytes,F.download_current_bytes AS download_current_bytes,F.download_manager_id AS download_manager_id,NULL AS folder_num_children_and_files,NULL AS permissions,NULL AS synchronized,NULL AS children_synchronized,NULL AS subfiles_synchronized,F.state AS state,F.id3_title AS id3_title,F.artist AS artist,F.album AS album,F.id3_info AS id3_info,F.exif AS exif,F.apk_info AS apk_info,0 AS view_type,F.global_request_uuid AS global_request_uuid,F.link_source_id AS link_source_id,F.tmp_name AS tmp_name,F.global_query AS global_query, operation_finish_time, 1 AS item_type, F.parent_id AS folder_id, operation_type AS operation_type FROM files AS F JOIN history USING (source_id) WHERE operation_type IN (")
                .append(typeUpload.getValue()).append(", ")
                .append(typeDownloaded.getValue()).append(") AND ")
                .append("parent_id").append(" IS NOT NULL AND ")
                .append(stateFilter).append(" UNION ALL SELECT ").append(query).append(", 0, ")
                .append(2).append(" AS ").append("item_type").append(", FLD.")
                .append("source_id").append(" AS ").append("folder_id").append(", null AS ")
                .append("operation_type").append(" FROM ").append("folders")
                .append(" AS FLD  WHERE EXISTS ( SELECT DISTINCT FL.")
                .append("parent_id").append(" FROM ").append("files").append(" AS FL JOIN ")
                .append("history").append(" USING (").append("source_id").append(")WHERE (FL.")
                .append("parent_id").append("=").append("folder_id").append(") AND ")
                .append(stateFilter).append(" AND ").append("operation_type").append(" in (")
                .append(typeUpload.getValue()).append(", ")
                .append(typeDownloaded.getValue()).append("))) GROUP BY ")
                .append("_id").append(" ORDER BY ").append("item_type").append(", ")
                .append("folder_id").append(",").append("operation_finish_time")
                .toString();

        dropFeedViewSql = String.format("DROP %s IF EXISTS %s", "VIEW", "feed_view");
        dropFavouritesViewSql = String.format("DROP %s IF EXISTS %s", "VIEW", "favourites");
        dropHeaderFavouritesViewSql = String.format("DROP %s IF EXISTS %s", "VIEW", "header_favourites");
        dropGroupdateTableSql = String.format("DROP %s IF EXISTS %s", "TABLE", "groupdate");
        dropTrashContentsViewSql = String.format("DROP %s IF EXISTS %s", "VIEW", "trash_contents");
        dropMyLibraryViewSql = String.format("DROP %s IF EXISTS %s", "VIEW", "my_library");
        dropMyLibraryNameViewSql = String.format("DROP %s IF EXISTS %s", "VIEW", "my_library_name");
        dropUsersTableSql = String.format("DROP %s IF EXISTS %s", "TABLE", "users");

        // After this runs, the rewritten rows pass the TYPE_DOWNLOADED tests in feed_view and
        // history_grouped.
        markFavouritesHistorySql = new StringBuilder("UPDATE history SET operation_type=")
                .append(typeDownloaded.getValue())
                .append(" WHERE ").append("operation_type").append("=")
                .append(CloudContract.OperationTypeValues.TYPE_ADDED_TO_FAVORITES.getValue())
                .append(";")
                .toString();

        dropHistoryViewSql = String.format("DROP %s IF EXISTS %s", "VIEW", "history_view_with_groupdate");
    }

    /**
     * Delegates with a null suffix, so the result is the name and type joined by one space:
     * ("size", "INTEGER") gives "size INTEGER".
     */
    public static String buildColumnDefinition(String name, String type) {
        return buildColumnDefinitionWithSuffix(name, type, null);
    }

    /**
     * The suffix is added after one space only when TextUtils.isEmpty reports it non-empty, so
     * null and "" add nothing: ("name", "TEXT", "NOT NULL") gives "name TEXT NOT NULL". name and
     * type are not checked, and a null one is appended as the text null.
     */
    public static String buildColumnDefinitionWithSuffix(String name, String type, String suffix) {
        return new StringBuilder().append(name).append(" ").append(type)
                .append(!TextUtils.isEmpty(suffix) ? " " + suffix : "")
                .toString();
    }

    /**
     * Returns "" when notNull is false and ignores defaultValue. Otherwise it returns "NOT NULL",
     * plus " DEFAULT " and the value when defaultValue is non-empty: (true, "0") gives "NOT NULL
     * DEFAULT 0". The value is inserted verbatim, so a text default must arrive already quoted.
     */
    public static String buildNotNullConstraint(boolean notNull, String defaultValue) {
        String query = "";

        if(notNull) {
            StringBuilder clause = new StringBuilder("NOT NULL");

            if(!TextUtils.isEmpty(defaultValue)) {
                clause.append(" DEFAULT ").append(defaultValue);
            }

            query = clause.toString();
        }

        return query;
    }

}
