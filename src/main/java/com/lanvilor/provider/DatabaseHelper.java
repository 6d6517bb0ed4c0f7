/*
 * Opens and maintains the app's SQLite cache database: onCreate builds the tables for files,
 * folders, shares, notifications, history, permissions, users, trash and positions, together with
 * their indexes and views, and onOpen configures each connection and attaches a new in-memory
 * schema named mem holding search and owner tables. Upgrades go through onUpgrade into updateDB,
 * which finds the public updateN methods by reflection and runs them in ascending version order. A
 * failed upgrade step or a downgrade falls back to resetDatabase, which drops what sqlite_master
 * lists and calls onCreate again. Static helpers are shared by onCreate and the upgrade steps, so
 * changing one changes both fresh installs and upgrades; several helpers only drop or only create
 * the view SQL kept in ProviderSqlDefinitions and are meant to run in pairs.
 */
package com.lanvilor.provider;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.util.SparseArray;

import com.lanvilor.sdk.wrapper.utils.GoogleAnalyticsUtils;
import com.lanvilor.utils.FileTypes;
import com.lanvilor.utils.Log;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Cloud internal database helper class.
 * When the database scheme needs to be changed the version has to be bumped
 * and a corresponding public upgrade method updateX(SQLiteDatabase) added in this class.
 * updateDB finds the upgrade methods by their names and runs them in version order.
 */
class DatabaseHelper extends SQLiteOpenHelper {
    private static final String TAG = "DatabaseHelper";

    /**
     * File name of the on-disk database; the mem schema attached in onOpen lives only in memory
     * and is not stored in this file.
     */
    private static final String DATABASE_NAME = "cloud.db";

    /**
     * Passed to SQLiteOpenHelper and reaches onUpgrade as newV; because update23 calls
     * resetDatabase, any upgrade whose range reaches 23 ends with a schema rebuilt by onCreate.
     */
    private static final int DATABASE_VERSION = 23;

    /**
     * Applied with find() to the name of each public method in updateDB; the anchor plus the
     * required digits mean updateDB itself never matches, while update8 yields group "8" and
     * update23 yields "23".
     */
    private static final Pattern updatePattern = Pattern.compile("^update(\\d+)");

    /**
     * The null cursor factory makes SQLiteOpenHelper use its default cursors.
     */
    DatabaseHelper(final Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Shared by onCreate and update8; createIndex uses IF NOT EXISTS, so running it on a database
     * that already has these indexes is a no-op.
     */
    private static void createNotificationIndexes(SQLiteDatabase db) {
        createIndex(db, "notifications", "source_id");
        createIndex(db, "notifications", "type");
        createIndex(db, "notifications", "status");
        createIndex(db, "notifications", "created");
        createIndex(db, "notifications", "state");
    }

    private static void createTrashTables(SQLiteDatabase db) {
        // Has the same column list, in the same order, as files in onCreate; update11 and update20
        // add each new file column to both tables.
        db.execSQL("CREATE TABLE trash_files (_id INTEGER PRIMARY KEY,source_id TEXT,name TEXT,size INTEGER,modified INTEGER,path TEXT,parent_id TEXT,download_page TEXT,owner_id TEXT,mime_type TEXT,md5 TEXT,owner_only BOOLEAN,status TEXT,virus_scan_result TEXT,small_thumbnail_data TEXT,medium_thumbnail_data TEXT,large_thumbnail_data TEXT,global_request_uuid TEXT,global_category INTEGER,global_query TEXT,global_index INTEGER,download_retry_after_x_redirect_count INTEGER,download_visibility INTEGER,download_control INTEGER,download_status INTEGER NOT NULL DEFAULT 0,download_numfailed INTEGER,download_lastmod BIGINT,download_referer TEXT,download_total_bytes INTEGER,download_current_bytes INTEGER,download_manager_id INTEGER,download_etag TEXT,download_scanned BOOLEAN,download_mediaprovider_uri TEXT,download_allowed_network_types INTEGER,download_allow_roaming INTEGER,download_bypass_recommended_size_limit BOOLEAN,download_destination TEXT,state INTEGER NOT NULL DEFAULT 0,state_extra TEXT,id3_title TEXT,artist TEXT,album TEXT,id3_info TEXT,exif TEXT,link_source_id TEXT,tmp_name TEXT,apk_info TEXT,description TEXT);");

        db.execSQL("CREATE TABLE trash_folders (_id INTEGER PRIMARY KEY,source_id TEXT,name TEXT,parent_id TEXT,path TEXT,modified INTEGER,access TEXT,num_children INTEGER,num_files INTEGER,owner_id TEXT,permissions TEXT,password_protected BOOLEAN,folder_link TEXT,status TEXT,has_members BOOLEAN,user_permissions TEXT,synchronized INTEGER,children_synchronized INTEGER,subfiles_synchronized INTEGER,download_status_mask INTEGER NOT NULL DEFAULT 0,state INTEGER NOT NULL DEFAULT 0,state_extra TEXT,view_type INTEGER NOT NULL DEFAULT 0);");

        // Runs after both trash tables exist, since the trash contents view reads them.
        db.execSQL(ProviderSqlDefinitions.trashContentsViewSql);

        createIndex(db, "trash_files", "source_id");
        createIndex(db, "trash_files", "name");
        createIndex(db, "trash_files", "modified");
        createIndex(db, "trash_files", "parent_id");
        createIndex(db, "trash_files", "state");

        createIndex(db, "trash_folders", "source_id");
        createIndex(db, "trash_folders", "name");
        createIndex(db, "trash_folders", "parent_id");
        createIndex(db, "trash_folders", "modified");
        createIndex(db, "trash_folders", "state");
    }

    /**
     * Drops the content views from the top of the dependency chain down, ending with contents, the
     * union of the other two; IF EXISTS lets it run whether or not each view was created.
     */
    private static void dropViews(SQLiteDatabase db){
        db.execSQL("DROP VIEW IF EXISTS supported_files_count;");
        db.execSQL("DROP VIEW IF EXISTS contents_folders;");
        db.execSQL("DROP VIEW IF EXISTS contents_files;");
        db.execSQL("DROP VIEW IF EXISTS contents;");
    }

    /**
     * Despite its name, this only runs the drop statements for the two favourites views;
     * createContentTriggers recreates them, and update16 and update19 call the two in that order.
     */
    private static void createSyncObjects(SQLiteDatabase db) {
        db.execSQL(ProviderSqlDefinitions.dropFavouritesViewSql);
        db.execSQL(ProviderSqlDefinitions.dropHeaderFavouritesViewSql);
    }

    /**
     * Only drops the two my-library views; createHistoryObjects recreates them, which is why
     * update14, update19 and update22 call this first.
     */
    private static void createSearchObjects(SQLiteDatabase db) {
        db.execSQL(ProviderSqlDefinitions.dropMyLibraryViewSql);
        db.execSQL(ProviderSqlDefinitions.dropMyLibraryNameViewSql);
    }

    /**
     * dropAllOfType
     *
     * @param db   Database instance
     * @param type Type of the objects to drop as stored in sqlite_master, that can be "index", "view" or "table".
     */
    private void dropAllOfType(SQLiteDatabase db, String type) {
        // Names are collected first and dropped after the cursor is closed, so the schema is not
        // changed while sqlite_master is still being read.
        ArrayList<String> views = new ArrayList<>();
        // The type is inserted verbatim; callers pass "index", "view" or "table". Only the main
        // schema's sqlite_master is read, so objects in the attached mem schema are left alone.
        Cursor c = db.rawQuery(String.format("SELECT * FROM sqlite_master WHERE type='%s'", type), null);
        if (c != null) {
            try {
                if (c.moveToFirst()) {
                    do {
                        // Column 1 of sqlite_master is name (the columns are type, name, tbl_name,
                        // rootpage, sql).
                        String viewName = c.getString(1);
                        // These two tables are kept because the platform and SQLite manage them;
                        // android_metadata holds the locale and sqlite_sequence cannot be dropped
                        // by the user.
                        if (!viewName.equals("android_metadata") && !viewName.equals("sqlite_sequence")) {
                            views.add(viewName);
                        }
                    } while (c.moveToNext());
                }
            } finally {
                c.close();
            }
        }

        for (String viewName : views) {
            // For example, type "view" and name "contents" build "DROP view IF EXISTS contents".
            db.execSQL(String.format("DROP %s IF EXISTS %s", type, viewName));
        }
    }

    /**
     * Callers pass a name from indexName, such as "main.IDX_FILES_FAVOURITE"; IF EXISTS keeps the
     * statement from failing when that index was never created.
     */
    private static void dropIndex(SQLiteDatabase db, String indexName) {
        db.execSQL(String.format("DROP %s IF EXISTS %s", "index", indexName));
    }

    /**
     * Builds the schema-qualified index name that createIndex and dropIndex share, so both sides
     * must keep going through this method to agree on names.
     */
    private static String indexName(String tableName, String indexName) {
        String[] tokens = tableName.split("\\."); // Due to split() works on regex we have to escape the dot.
        String databaseName = "main";
        String tbl_name;
        // "mem.search" splits into ["mem", "search"] and keeps the schema; a name without a dot
        // stays in main; a name with two or more dots falls to the else branch and keeps only the
        // part before the first dot.
        if (tokens.length == 2) {
            databaseName = tokens[0];
            tbl_name = tokens[1];
        } else {
            tbl_name = tokens[0];
        }
        // For example, ("files", "source_id") gives "main.IDX_FILES_SOURCE_ID" and ("mem.search",
        // "name") gives "mem.IDX_SEARCH_NAME".
        return new StringBuilder(databaseName).append(".IDX_").append(tbl_name.toUpperCase()).append("_").append(indexName.toUpperCase()).toString();
    }

    /**
     * Indexes go first, then views, then tables, so that nothing is left in main except the two
     * reserved tables before onCreate runs.
     */
    private void resetDatabase(SQLiteDatabase db) {
        dropAllOfType(db, "index");
        dropAllOfType(db, "view");
        dropAllOfType(db, "table");
        // onCreate uses plain CREATE TABLE and CREATE VIEW without IF NOT EXISTS, so it fails if
        // any of its objects survived the drops above.
        onCreate(db);
    }

    /**
     * Appends columnDefinition verbatim to ALTER TABLE ADD; SQLite rejects a column that already
     * exists, and inside updateDB that error triggers a full reset.
     */
    private static void addColumn(SQLiteDatabase db, String tableName, String columnDefinition){
        String q = ProviderSqlDefinitions.contentsFoldersViewSql;
        db.execSQL("ALTER TABLE " + tableName + " ADD " + columnDefinition + ";");
    }

    private static void createContentViews(SQLiteDatabase db) {
        // SQL view that counts the supported files of each folder.
        final String filenameCondition = CloudProvider.buildMimeTypeSelection(FileTypes.getOfficeMimeTypes());
        // When the office mime selection is empty, "1=1" is used, so the view counts every file
        // under each parent_id instead of producing an invalid WHERE ().
        db.execSQL(String.format("CREATE VIEW supported_files_count AS SELECT parent_id, COUNT(*) AS num_supported_files FROM files WHERE (%s) GROUP BY files.parent_id", TextUtils.isEmpty(filenameCondition) ? "1=1" : filenameCondition));

        // The folder half of the contents union comes from ProviderSqlDefinitions.
        db.execSQL(ProviderSqlDefinitions.contentsFoldersViewSql);

        // Prefixing _id with "file-" keeps row ids distinct from folder rows in the union; the
        // LEFT JOIN keeps files that have no positions row, and position and total are then NULL.
        db.execSQL("CREATE VIEW contents_files AS SELECT ('file-' || F._id) AS _id,1 AS content_type,F._id AS content_id,F.source_id AS source_id,F.name AS name,F.path AS path,F.modified AS modified,F.parent_id AS parent_id,F.small_thumbnail_data AS small_thumbnail_data,F.medium_thumbnail_data AS medium_thumbnail_data,F.large_thumbnail_data AS large_thumbnail_data,F.owner_id AS owner_id,F.status AS status,NULL AS access,NULL AS has_members,NULL AS user_permissions,F.size AS size,F.description AS description,F.download_page AS page,F.mime_type AS mime_type,F.virus_scan_result AS virus_scan_result,F.download_status AS download_status,F.download_total_bytes AS download_total_bytes,F.download_current_bytes AS download_current_bytes,F.download_manager_id AS download_manager_id,NULL AS folder_num_children_and_files,NULL AS permissions,NULL AS synchronized,NULL AS children_synchronized,NULL AS subfiles_synchronized,F.state AS state,F.id3_title AS id3_title,F.artist AS artist,F.album AS album,F.id3_info AS id3_info,F.exif AS exif,F.apk_info AS apk_info,0 AS view_type,F.global_request_uuid AS global_request_uuid,F.link_source_id AS link_source_id,F.tmp_name AS tmp_name,F.global_query AS global_query, NULL AS num_files,NULL AS folder_num_support_files,positions.position AS position,positions.total AS total FROM files as F LEFT JOIN positions ON (F.source_id=positions.source_id)");

        // UNION ALL needs contents_folders and contents_files to have the same number of columns
        // in the same order, so a column added to one view must also be added to the other.
        db.execSQL("CREATE VIEW contents AS SELECT * FROM contents_folders UNION ALL SELECT * FROM contents_files");
    }

    /**
     * Despite its name, this only creates the two favourites views, the counterpart of
     * createSyncObjects.
     */
    private static void createContentTriggers(SQLiteDatabase db) {
        db.execSQL(ProviderSqlDefinitions.favouritesViewSql);
        db.execSQL(ProviderSqlDefinitions.headerFavouritesViewSql);
    }

    /**
     * Used by onCreate and update8; update8 runs it on a files table that may already hold some of
     * these indexes, which IF NOT EXISTS absorbs.
     */
    private static void createFileIndexes(SQLiteDatabase db) {
        createIndex(db, "files", "source_id");
        createIndex(db, "files", "name");
        createIndex(db, "files", "modified");
        createIndex(db, "files", "parent_id");
        createIndex(db, "files", "global_request_uuid");
        createIndex(db, "files", "global_category");
        createIndex(db, "files", "global_query");
        createIndex(db, "files", "download_status");
        createIndex(db, "files", "state");
    }

    /**
     * Same pattern as createFileIndexes for the folders table, also shared with update8.
     */
    private static void createFolderIndexes(SQLiteDatabase db) {
        createIndex(db, "folders", "source_id");
        createIndex(db, "folders", "name");
        createIndex(db, "folders", "parent_id");
        createIndex(db, "folders", "modified");
        createIndex(db, "folders", "state");
    }

    /**
     * Each row gets a null _id so SQLite assigns the rowid; name_id runs from 0 to 47, and
     * period_from and period_to are inclusive bounds that history_view_with_groupdate compares
     * against its delta with BETWEEN.
     */
    private static void createGroupDateTable(SQLiteDatabase db) {
        // Time ranges in seconds before now, used to group history entries by their age.
        db.execSQL("CREATE TABLE groupdate (_id INTEGER PRIMARY KEY, name_id INTEGER, " +
                "period_from INTEGER, period_to INTEGER, time_count INTEGER, time_type INTEGER);");
        // create the indexes
        db.execSQL("CREATE INDEX groupdate_name_id ON groupdate(name_id);");
        // time_count and time_type are indexed together because history_view_with_groupdate groups
        // and orders on that pair.
        db.execSQL("CREATE INDEX groupdate_time_count_time_type ON groupdate(time_count, time_type);");

        // Locale.US keeps %d output in ASCII digits, so the SQL stays valid under locales that
        // format numbers with other digits.
        Locale locale = Locale.US;
        int MIN_IN_SEC = 60;
        int HOUR_IN_SEC = 60 * MIN_IN_SEC;
        int DAY_IN_SEC = 24 * HOUR_IN_SEC;
        // A month is counted as 30 days, 2,592,000 seconds; a year below is 12 of these,
        // 31,104,000 seconds, not a calendar year.
        int MONTH_IN_SEC = DAY_IN_SEC * 30;
        // The first two rows both carry time_count 0 and TIME_JUST_NOW: row 0 covers only a delta
        // of 0, row 1 covers -1799 to 1799, so a delta of 0 matches both, but the view groups by
        // type and count and folds them into one group. The half-hour row covers 1800 to 3599 with
        // count 30 and TIME_MINUTE.
        int WEEK_IN_SEC = DAY_IN_SEC * 7;

        // TIME_JUST_NOW
        db.execSQL(String.format(locale,
                "INSERT INTO groupdate VALUES (null, %d, %d, %d, %d, %d)",
                0, 0, 0, 0, TimeTypes.TIME_JUST_NOW.getValue()));

        // TIME_A_FEW_MINUTES_AGO
        db.execSQL(String.format(locale,
                "INSERT INTO groupdate VALUES (null, %d, %d, %d, %d, %d)",
                1, -(30 * MIN_IN_SEC - 1), 30 * MIN_IN_SEC - 1, 0, TimeTypes.TIME_JUST_NOW.getValue()));

        // TIME_HALF_HOUR_AGO
        db.execSQL(String.format(locale,
                "INSERT INTO groupdate VALUES (null, %d, %d, %d, %d, %d)",
                2, 30 * MIN_IN_SEC, HOUR_IN_SEC - 1, 30, TimeTypes.TIME_MINUTE.getValue()));

        // TIME_ANHOUR_WITH_MINUTES_AGO_(hour, hour + 1)
        for (int i = 1; i < 24; i++) {
            // Hour rows: for i = 1 name_id is 3 and the range is 3600 to 7199, and for i = 23
            // name_id is 25 and the range is 82800 to 86399, with time_count equal to i.
            db.execSQL(String.format(locale,
                    "INSERT INTO groupdate VALUES (null, %d, %d, %d, %d, %d)",
                    i + 3 - 1,
                    i * HOUR_IN_SEC,
                    (i + 1) * HOUR_IN_SEC - 1,
                    i,
                    TimeTypes.TIME_HOUR.getValue()));
        }
        // TIME_ADAY_AGO_(day, day + 1)
        for (int i = 1; i < 7; i++) {
            // Day rows use name_id 26 to 31: i = 1 covers 86400 to 172799 and i = 6 covers 518400
            // to 604799, which ends one second before the first week row.
            db.execSQL(String.format(locale,
                    "INSERT INTO groupdate VALUES (null, %d, %d, %d, %d, %d)",
                    i + 26 - 1,
                    i * DAY_IN_SEC,
                    (i + 1) * DAY_IN_SEC - 1,
                    i,
                    TimeTypes.TIME_DAY.getValue()));

        }
        // TIME_A_WEEK_AGO
        db.execSQL(String.format(locale,
                "INSERT INTO groupdate VALUES (null, %d, %d, %d, %d, %d)",
                32,
                WEEK_IN_SEC,
                WEEK_IN_SEC * 2 - 1,
                1,
                TimeTypes.TIME_WEEK.getValue()));

        // TIME_A_TWO_WEEKS_AGO
        db.execSQL(String.format(locale,
                "INSERT INTO groupdate VALUES (null, %d, %d, %d, %d, %d)",
                33,
                2 * WEEK_IN_SEC,
                2 * WEEK_IN_SEC + WEEK_IN_SEC - 1,
                2,
                TimeTypes.TIME_WEEK.getValue()));

        // TIME_THREE_WEEKS_AGO
        db.execSQL(String.format(locale,
                "INSERT INTO groupdate VALUES (null, %d, %d, %d, %d, %d)",
                34,
                3 * WEEK_IN_SEC,
                MONTH_IN_SEC - 1,
                3,
                TimeTypes.TIME_WEEK.getValue()));

        // The week rows end at 2591999, one second before a month; month rows then use name_id 35
        // to 45, with i = 1 covering 2592000 to 5183999 and i = 11 covering 28512000 to 31103999.
        for (int i = 1; i < 12; i++) {
            db.execSQL(String.format(locale,
                    "INSERT INTO groupdate VALUES (null, %d, %d, %d, %d, %d)",
                    35 + i - 1,
                    i * MONTH_IN_SEC,
                    (i + 1) * MONTH_IN_SEC - 1,
                    i,
                    TimeTypes.TIME_MONTH.getValue()));
        }
        // The year row, name_id 46, covers 31104000 to 62207999 with time_count 1.
        db.execSQL(String.format(locale,
                "INSERT INTO groupdate VALUES (null, %d, %d, %d, %d, %d)",
                46,
                12 * MONTH_IN_SEC,
                12 * MONTH_IN_SEC + 12 * MONTH_IN_SEC - 1,
                1,
                TimeTypes.TIME_YEAR.getValue()));
        // Everything from 62208000 seconds on falls into the TIME_EARLIER row; its upper bound is
        // Integer.MAX_VALUE with time_count 0.
        db.execSQL(String.format(locale,
                "INSERT INTO groupdate VALUES (null, %d, %d, %d, %d, %d)",
                47,
                12 * MONTH_IN_SEC + 12 * MONTH_IN_SEC,
                Integer.MAX_VALUE,
                0,
                TimeTypes.TIME_EARLIER.getValue()));
    }

    /**
     * The table part is stripped of its schema because SQLite places the index in the schema named
     * in the index name and requires the table to be in that same schema.
     */
    private static void createIndex(SQLiteDatabase db, String tableName, String column) {
        String[] tokens = tableName.split("\\."); // Due to split() works on regex we have to escape the dot.
        String tbl_name;
        if (tokens.length == 2) {
            tbl_name = tokens[1];
        } else {
            tbl_name = tokens[0];
        }
        StringBuilder builder = new StringBuilder("CREATE INDEX IF NOT EXISTS ");
        // For ("mem.search", "name") this builds "CREATE INDEX IF NOT EXISTS mem.IDX_SEARCH_NAME
        // ON search (name);".
        builder.append(indexName(tableName, column)).append(" ON ").append(tbl_name).append(" (");
        db.execSQL(builder.append(column).append(");").toString());
    }

    /**
     * Creates the two my-library views that createSearchObjects drops, and is used both by
     * onCreate and by upgrades.
     */
    private static void createHistoryObjects(SQLiteDatabase db) {
        db.execSQL(ProviderSqlDefinitions.myLibraryViewSql);
        db.execSQL(ProviderSqlDefinitions.myLibraryNameViewSql);
    }

    /**
     * The non-exclusive form starts an IMMEDIATE transaction, which under write-ahead logging
     * still lets other connections read while it runs; the exclusive form also locks out readers.
     */
    public void beginTransaction(SQLiteDatabase db, boolean exclusive) {
        if (!exclusive) {
            db.beginTransactionNonExclusive();
        } else {
            db.beginTransaction();
        }
    }

    @Override
    public SQLiteDatabase getReadableDatabase() {
        // If opening fails with SQLiteException, the helper is closed and the open is tried once
        // more; a second failure propagates to the caller.
        try {
            return super.getReadableDatabase();
        } catch (SQLiteException e) {
            Log.d(TAG, e.getMessage(), e);
            close();
            return super.getReadableDatabase();
        }
    }

    /**
     * Creates each table before the views that read it: positions before contents_files, which
     * joins it, and folders, files, notifications and history before history_view, which unions
     * joins over them.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY,source_id TEXT,name TEXT,size INTEGER,modified INTEGER,path TEXT,parent_id TEXT,download_page TEXT,owner_id TEXT,mime_type TEXT,md5 TEXT,owner_only BOOLEAN,status TEXT,virus_scan_result TEXT,small_thumbnail_data TEXT,medium_thumbnail_data TEXT,large_thumbnail_data TEXT,global_request_uuid TEXT,global_category INTEGER,global_query TEXT,global_index INTEGER,download_retry_after_x_redirect_count INTEGER,download_visibility INTEGER,download_control INTEGER,download_status INTEGER NOT NULL DEFAULT 0,download_numfailed INTEGER,download_lastmod BIGINT,download_referer TEXT,download_total_bytes INTEGER,download_current_bytes INTEGER,download_manager_id INTEGER,download_etag TEXT,download_scanned BOOLEAN,download_mediaprovider_uri TEXT,download_allowed_network_types INTEGER,download_allow_roaming INTEGER,download_bypass_recommended_size_limit BOOLEAN,download_destination TEXT,state INTEGER NOT NULL DEFAULT 0,state_extra TEXT,id3_title TEXT,artist TEXT,album TEXT,id3_info TEXT,exif TEXT,link_source_id TEXT,tmp_name TEXT,apk_info TEXT,description TEXT);");

        createFileIndexes(db);

        db.execSQL("CREATE TABLE folders (_id INTEGER PRIMARY KEY,source_id TEXT,name TEXT,parent_id TEXT,path TEXT,modified INTEGER,access TEXT,num_children INTEGER,num_files INTEGER,owner_id TEXT,permissions TEXT,password_protected BOOLEAN,folder_link TEXT,status TEXT,has_members BOOLEAN,user_permissions TEXT,synchronized INTEGER,children_synchronized INTEGER,subfiles_synchronized INTEGER,download_status_mask INTEGER NOT NULL DEFAULT 0,state INTEGER NOT NULL DEFAULT 0,state_extra TEXT,view_type INTEGER NOT NULL DEFAULT 0);");

        createFolderIndexes(db);

        db.execSQL("CREATE TABLE shares (_id INTEGER PRIMARY KEY,source_id TEXT,name TEXT,type TEXT,created INTEGER,permissions TEXT,content_id TEXT,state INTEGER NOT NULL DEFAULT 0,state_extra TEXT);");

        createIndex(db, "shares", "source_id");
        createIndex(db, "shares", "name");
        createIndex(db, "shares", "state");

        db.execSQL("CREATE TABLE notifications (_id INTEGER PRIMARY KEY,source_id TEXT,type TEXT,status TEXT,need_highlight TEXT,sender TEXT,created INTEGER,title TEXT,body TEXT,asset_source_id TEXT,asset_mime_type TEXT,asset_file_name TEXT,asset_sharing_url TEXT,state INTEGER NOT NULL DEFAULT 0,state_extra TEXT);");

        createNotificationIndexes(db);

        db.execSQL("CREATE TABLE history (_id INTEGER PRIMARY KEY,source_id TEXT,operation_type INTEGER, operation_finish_time INTEGER);");

        db.execSQL("CREATE INDEX history_source_id ON history(source_id);");
        db.execSQL("CREATE INDEX history_operation_finish_time ON history(operation_finish_time);");
        db.execSQL("CREATE INDEX history_operation_type ON history(operation_type);");

        db.execSQL("CREATE TABLE permissions (_id INTEGER PRIMARY KEY,invite_id TEXT,user_id TEXT,source_id TEXT,permissions TEXT,status TEXT);");

        db.execSQL("CREATE INDEX permissions_source_id ON permissions (source_id);");
        db.execSQL("CREATE INDEX permissions_status ON permissions (status);");

        createGroupDateTable(db);

        db.execSQL("CREATE TABLE users (_id INTEGER PRIMARY KEY,user_id TEXT,first_name TEXT,last_name TEXT,email TEXT,profile_url TEXT,modified INTEGER,temp_type INTEGER DEFAULT 0,last_share INTEGER DEFAULT 0);");

        db.execSQL("CREATE INDEX users_user_id ON users (user_id);");

        createTrashTables(db);

        db.execSQL("CREATE TABLE positions (source_id TEXT,path TEXT,size INTEGER,type INTEGER,position INTEGER,total INTEGER);");

        db.execSQL("CREATE INDEX positions_source_id ON positions (source_id);");

        createContentViews(db);

        createContentTriggers(db);

        db.execSQL("CREATE VIEW history_view AS SELECT ('folder-' || folders._id) AS _id,operation_type AS operation_type,operation_finish_time AS operation_finish_time,source_id AS source_id,name AS name,path AS path FROM history JOIN folders USING (source_id) UNION ALL SELECT ('file-' || files._id) AS _id,operation_type AS operation_type,operation_finish_time AS operation_finish_time,source_id AS source_id,name AS name,path AS path FROM history JOIN files USING (source_id) UNION ALL SELECT ('notification-' || notifications._id) AS _id,operation_type AS operation_type,operation_finish_time AS operation_finish_time,source_id AS source_id,title AS name,body AS path FROM history JOIN notifications USING (source_id);");

        // delta is whole seconds since operation_finish_time, which is read as milliseconds, and
        // each row is joined to the groupdate rows whose range contains it; select_time and the
        // period bounds are returned multiplied by 1000 so callers get milliseconds.
        db.execSQL("CREATE VIEW history_view_with_groupdate AS SELECT h._id, h.source_id, h.operation_type , h.operation_finish_time, strftime('%s','now') * 1000 AS select_time, strftime('%s','now') - (operation_finish_time/1000) AS delta, time_count, time_type, period_from * 1000 AS period_from, period_to* 1000 AS period_to FROM history_view AS h INNER JOIN groupdate AS gd ON (delta BETWEEN period_from AND period_to) GROUP BY h.source_id, h.operation_type, gd.time_type, gd.time_count ORDER BY gd.time_type, gd.time_count, h.operation_finish_time;");

        db.execSQL(ProviderSqlDefinitions.feedViewSql);

        createHistoryObjects(db);

        db.execSQL(ProviderSqlDefinitions.historyGroupedViewSql);
    }

    @Override
    public void onDowngrade(final SQLiteDatabase db, final int oldV, final int newV) {
        // Rather than migrate backwards, the whole schema is discarded and rebuilt, so every
        // cached row is lost.
        Log.warn(TAG, ConcatUtils.concat("Can't downgrade database from version ", oldV, " to ", newV));
        // Drop everything and recreate the current scheme
        resetDatabase(db);
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        // Write-ahead logging is switched on for every connection each time it is opened.
        db.enableWriteAheadLogging();
        // A positive cache_size is a number of pages, so this asks SQLite to cache 4000 pages.
        db.execSQL("PRAGMA cache_size = 4000");
        if (!db.isReadOnly()) {
            // VACUUM rewrites the whole database file and cannot run on a read-only connection, so
            // it is skipped there.
            db.execSQL("VACUUM");
        }
        // The in-memory database exists only for this connection and starts empty, so everything
        // under mem below is rebuilt, without IF NOT EXISTS, on each open.
        db.execSQL("ATTACH DATABASE ':memory:' AS mem;");

        // Has the same column list as files, so search results can use the file columns.
        db.execSQL("CREATE TABLE mem.search (_id INTEGER PRIMARY KEY,source_id TEXT,name TEXT,size INTEGER,modified INTEGER,path TEXT,parent_id TEXT,download_page TEXT,owner_id TEXT,mime_type TEXT,md5 TEXT,owner_only BOOLEAN,status TEXT,virus_scan_result TEXT,small_thumbnail_data TEXT,medium_thumbnail_data TEXT,large_thumbnail_data TEXT,global_request_uuid TEXT,global_category INTEGER,global_query TEXT,global_index INTEGER,download_retry_after_x_redirect_count INTEGER,download_visibility INTEGER,download_control INTEGER,download_status INTEGER NOT NULL DEFAULT 0,download_numfailed INTEGER,download_lastmod BIGINT,download_referer TEXT,download_total_bytes INTEGER,download_current_bytes INTEGER,download_manager_id INTEGER,download_etag TEXT,download_scanned BOOLEAN,download_mediaprovider_uri TEXT,download_allowed_network_types INTEGER,download_allow_roaming INTEGER,download_bypass_recommended_size_limit BOOLEAN,download_destination TEXT,state INTEGER NOT NULL DEFAULT 0,state_extra TEXT,id3_title TEXT,artist TEXT,album TEXT,id3_info TEXT,exif TEXT,link_source_id TEXT,tmp_name TEXT,apk_info TEXT,description TEXT);");

        // These produce names such as mem.IDX_SEARCH_SOURCE_ID on the unqualified table search,
        // which SQLite resolves inside the mem schema.
        createIndex(db, "mem.search", "source_id");
        createIndex(db, "mem.search", "name");
        createIndex(db, "mem.search", "modified");
        createIndex(db, "mem.search", "parent_id");
        createIndex(db, "mem.search", "global_request_uuid");
        createIndex(db, "mem.search", "global_category");
        createIndex(db, "mem.search", "global_query");
        createIndex(db, "mem.search", "download_visibility");
        createIndex(db, "mem.search", "download_control");
        createIndex(db, "mem.search", "download_status");
        createIndex(db, "mem.search", "state");

        // A file-only contents view over mem.search, with the same leading columns as
        // contents_files and the global_* columns repeated at the end.
        db.execSQL("CREATE VIEW mem.contents AS SELECT ('file-' || F._id) AS _id,1 AS content_type,F._id AS content_id,F.source_id AS source_id,F.name AS name,F.path AS path,F.modified AS modified,F.parent_id AS parent_id,F.small_thumbnail_data AS small_thumbnail_data,F.medium_thumbnail_data AS medium_thumbnail_data,F.large_thumbnail_data AS large_thumbnail_data,F.owner_id AS owner_id,F.status AS status,NULL AS access,NULL AS has_members,NULL AS user_permissions,F.size AS size,F.description AS description,F.download_page AS page,F.mime_type AS mime_type,F.virus_scan_result AS virus_scan_result,F.download_status AS download_status,F.download_total_bytes AS download_total_bytes,F.download_current_bytes AS download_current_bytes,F.download_manager_id AS download_manager_id,NULL AS folder_num_children_and_files,NULL AS permissions,NULL AS synchronized,NULL AS children_synchronized,NULL AS subfiles_synchronized,F.state AS state,F.id3_title AS id3_title,F.artist AS artist,F.album AS album,F.id3_info AS id3_info,F.exif AS exif,F.apk_info AS apk_info,0 AS view_type,F.global_request_uuid AS global_request_uuid,F.link_source_id AS link_source_id,F.tmp_name AS tmp_name,F.global_query AS global_query, F.global_request_uuid, F.global_category, F.global_query, F.global_index FROM mem.search AS F;");

        // Has the same column list as users in the main schema.
        db.execSQL("CREATE TABLE mem.owners (_id INTEGER PRIMARY KEY,user_id TEXT,first_name TEXT,last_name TEXT,email TEXT,profile_url TEXT,modified INTEGER,temp_type INTEGER DEFAULT 0,last_share INTEGER DEFAULT 0);");

        createIndex(db, "mem.owners", "user_id");
    }

    /**
     * SQLiteOpenHelper calls this only when the stored version is lower than DATABASE_VERSION; the
     * actual work is done in updateDB.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldV, int newV) {
        Log.warn(TAG, ConcatUtils.concat("Upgrading database from version ", oldV, " to ", newV));

        updateDB(db, oldV, newV);
    }

    /**
     * Upgrade to version 11: drops the feed and history views and the groupdate table, adds the
     * link, tmp name and synchronization columns to the live and trash tables, marks favourite
     * subtrees, and then rebuilds groupdate and the views that read it.
     */
    public void update11(SQLiteDatabase db) {
        db.execSQL(ProviderSqlDefinitions.dropFeedViewSql);
        db.execSQL(ProviderSqlDefinitions.dropHistoryViewSql);

        // dropIndex uses IF EXISTS, so these succeed even when the indexes were created under
        // other names; dropping the groupdate table below removes its own indexes anyway.
        dropIndex(db, indexName("groupdate", "name_id"));
        dropIndex(db, indexName("groupdate", "time_count"));
        db.execSQL(ProviderSqlDefinitions.dropGroupdateTableSql);

        final String fileLinkSourceIdColumnDef = ProviderSqlDefinitions.buildColumnDefinition("link_source_id", "TEXT");
        addColumn(db, "files", fileLinkSourceIdColumnDef);
        addColumn(db, "trash_files", fileLinkSourceIdColumnDef);

        final String fileTmpNameColumnDef = ProviderSqlDefinitions.buildColumnDefinition("tmp_name", "TEXT");
        addColumn(db, "files", fileTmpNameColumnDef);
        addColumn(db, "trash_files", fileTmpNameColumnDef);

        final String folderChildrenSynchronizedColumnDef = ProviderSqlDefinitions.buildColumnDefinitionWithSuffix("children_synchronized", "INTEGER", ProviderSqlDefinitions.buildNotNullConstraint(true, "0"));
        addColumn(db, "folders", folderChildrenSynchronizedColumnDef);
        addColumn(db, "trash_folders", folderChildrenSynchronizedColumnDef);

        final String folderSubfilesSynchronizedColumnDef = ProviderSqlDefinitions.buildColumnDefinitionWithSuffix("subfiles_synchronized", "INTEGER", ProviderSqlDefinitions.buildNotNullConstraint(true, "0"));
        addColumn(db, "folders", folderSubfilesSynchronizedColumnDef);
        addColumn(db, "trash_folders", folderSubfilesSynchronizedColumnDef);

        // Sets download_status_mask to 299 on every folder whose path starts with the path of a
        // folder with favourite > 0; the favourite folder matches itself, because path LIKE path
        // || '%' holds.
        final String sql = "UPDATE folders SET download_status_mask=299 WHERE path IN (SELECT F2.path FROM (SELECT path, name FROM folders WHERE favourite > 0) AS F1,folders AS F2 WHERE F2.path LIKE F1.path || '%')";
        db.execSQL(sql);

        dropIndex(db, indexName("files", "favourite"));
        dropIndex(db, indexName("folders", "favourite"));

        db.execSQL(ProviderSqlDefinitions.markFavouritesHistorySql);

        // Called only after the old groupdate table was dropped above, since createGroupDateTable
        // uses plain CREATE TABLE.
        createGroupDateTable(db);

        db.execSQL("CREATE VIEW history_view_with_groupdate AS SELECT h._id, h.source_id, h.operation_type , h.operation_finish_time, strftime('%s','now') * 1000 AS select_time, strftime('%s','now') - (operation_finish_time/1000) AS delta, time_count, time_type, period_from * 1000 AS period_from, period_to* 1000 AS period_to FROM history_view AS h INNER JOIN groupdate AS gd ON (delta BETWEEN period_from AND period_to) GROUP BY h.source_id, h.operation_type, gd.time_type, gd.time_count ORDER BY gd.time_type, gd.time_count, h.operation_finish_time;");

        db.execSQL(ProviderSqlDefinitions.feedViewSql);
    }

    /**
     * Upgrade to version 12 adds the positions table, which contents_files joins in later
     * versions.
     */
    public void update12(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE positions (source_id TEXT,path TEXT,size INTEGER,type INTEGER,position INTEGER,total INTEGER);");

        db.execSQL("CREATE INDEX positions_source_id ON positions (source_id);");
    }

    /**
     * Upgrade to version 13 drops the content, favourites, trash contents, history_grouped and
     * my-library views, then recreates them in dependency order.
     */
    public void update13(SQLiteDatabase db) {
        dropViews(db);

        createSyncObjects(db);

        db.execSQL(ProviderSqlDefinitions.dropTrashContentsViewSql);
        db.execSQL("DROP VIEW IF EXISTS history_grouped;");
        createSearchObjects(db);

        createContentViews(db);

        createContentTriggers(db);

        db.execSQL(ProviderSqlDefinitions.trashContentsViewSql);
        db.execSQL(ProviderSqlDefinitions.historyGroupedViewSql);

        createHistoryObjects(db);
    }

    /**
     * Upgrade to version 14 drops and recreates the my-library views.
     */
    public void update14(SQLiteDatabase db) {
        createSearchObjects(db);
        createHistoryObjects(db);
    }

    /**
     * Upgrade to version 15 rebuilds the content views and my-library views after dropping them.
     */
    public void update15(SQLiteDatabase db) {
        dropViews(db);

        createSearchObjects(db);

        createContentViews(db);

        createHistoryObjects(db);
    }

    /**
     * Upgrade to version 16 drops and recreates the favourites views.
     */
    public void update16(SQLiteDatabase db) {
        createSyncObjects(db);
        createContentTriggers(db);
    }

    /**
     * Upgrade to version 17 replaces the users table with the current layout; the drop discards
     * all stored user rows.
     */
    public void update17(SQLiteDatabase db) {
        db.execSQL(ProviderSqlDefinitions.dropUsersTableSql);

        db.execSQL("CREATE TABLE users (_id INTEGER PRIMARY KEY,user_id TEXT,first_name TEXT,last_name TEXT,email TEXT,profile_url TEXT,modified INTEGER,temp_type INTEGER DEFAULT 0,last_share INTEGER DEFAULT 0);");

        db.execSQL("CREATE INDEX users_user_id ON users (user_id);");
    }

    /**
     * Upgrade to version 18 adds asset_file_name to notifications and rebuilds the feed view so it
     * can select the new column.
     */
    public void update18(SQLiteDatabase db) {
        addColumn(db, "notifications", ProviderSqlDefinitions.buildColumnDefinition("asset_file_name", "TEXT"));

        db.execSQL(ProviderSqlDefinitions.dropFeedViewSql);
        db.execSQL(ProviderSqlDefinitions.feedViewSql);
    }

    /**
     * Upgrade to version 19 drops and recreates both the favourites views and the my-library
     * views.
     */
    public void update19(SQLiteDatabase db) {
        createSyncObjects(db);
        createContentTriggers(db);
        createSearchObjects(db);
        createHistoryObjects(db);
    }

    /**
     * Upgrade to version 20 adds apk_info and description to the file tables, then rebuilds the
     * content views and the trash contents view so they pick up the new columns.
     */
    public void update20(SQLiteDatabase db) {
        // Add new column to files tables
        final String fileApkInfoDef = ProviderSqlDefinitions.buildColumnDefinition("apk_info", "TEXT");
        addColumn(db, "files", fileApkInfoDef);
        addColumn(db, "trash_files", fileApkInfoDef);
        addColumn(db, "mem.search", fileApkInfoDef);

        // Add new column to files tables
        final String fileDescriptionDef = ProviderSqlDefinitions.buildColumnDefinition("description", "TEXT");
        addColumn(db, "files", fileDescriptionDef);
        addColumn(db, "trash_files", fileDescriptionDef);
        addColumn(db, "mem.search", fileDescriptionDef);

        dropViews(db);

        createContentViews(db);

        db.execSQL(ProviderSqlDefinitions.dropTrashContentsViewSql);
        db.execSQL(ProviderSqlDefinitions.trashContentsViewSql);
    }

    /**
     * Upgrade to version 21 replaces the groupdate table and refills it with the current rows.
     */
    public void update21(SQLiteDatabase db) {
        db.execSQL(ProviderSqlDefinitions.dropGroupdateTableSql);
        createGroupDateTable(db);
    }

    /**
     * Upgrade to version 22 drops and recreates the my-library views.
     */
    public void update22(SQLiteDatabase db) {
        createSearchObjects(db);
        createHistoryObjects(db);
    }

    /**
     * Upgrade to version 23 discards the whole schema and runs onCreate, so any upgrade that
     * reaches 23 ends with empty tables.
     */
    public void update23(SQLiteDatabase db) {
        resetDatabase(db);
    }

    /**
     * Upgrade to version 8: adds the metadata and view_type columns, the missing indexes, the
     * history, permissions and users tables, history_view and the trash tables.
     */
    public void update8(SQLiteDatabase db) {
        dropViews(db);

        // Add new metadata columns to files table
        db.execSQL("ALTER TABLE files ADD id3_title TEXT");
        db.execSQL("ALTER TABLE files ADD artist TEXT");
        db.execSQL("ALTER TABLE files ADD album TEXT");
        db.execSQL("ALTER TABLE files ADD id3_info TEXT");
        db.execSQL("ALTER TABLE files ADD exif TEXT");

        // Add new field to folders table
        db.execSQL("ALTER TABLE folders ADD view_type INTEGER NOT NULL DEFAULT 0");

        // The index helpers use IF NOT EXISTS, so indexes that an older schema already had are
        // left as they are.
        createFileIndexes(db);

        createFolderIndexes(db);

        createIndex(db, "shares", "source_id");
        createIndex(db, "shares", "name");
        createIndex(db, "shares", "state");

        createNotificationIndexes(db);

        // Plain CREATE TABLE: this step assumes the tables it adds did not exist yet, and
        // otherwise the error makes updateDB reset the database.
        db.execSQL("CREATE TABLE history (_id INTEGER PRIMARY KEY,source_id TEXT,operation_type INTEGER, operation_finish_time INTEGER);");

        db.execSQL("CREATE INDEX history_source_id ON history(source_id);");
        db.execSQL("CREATE INDEX history_operation_finish_time ON history(operation_finish_time);");
        db.execSQL("CREATE INDEX history_operation_type ON history(operation_type);");

        db.execSQL("CREATE TABLE permissions (_id INTEGER PRIMARY KEY,invite_id TEXT,user_id TEXT,source_id TEXT,permissions TEXT,status TEXT);");

        db.execSQL("CREATE INDEX permissions_source_id ON permissions (source_id);");
        db.execSQL("CREATE INDEX permissions_status ON permissions (status);");

        db.execSQL("CREATE VIEW history_view AS SELECT ('folder-' || folders._id) AS _id,operation_type AS operation_type,operation_finish_time AS operation_finish_time,source_id AS source_id,name AS name,path AS path FROM history JOIN folders USING (source_id) UNION ALL SELECT ('file-' || files._id) AS _id,operation_type AS operation_type,operation_finish_time AS operation_finish_time,source_id AS source_id,name AS name,path AS path FROM history JOIN files USING (source_id) UNION ALL SELECT ('notification-' || notifications._id) AS _id,operation_type AS operation_type,operation_finish_time AS operation_finish_time,source_id AS source_id,title AS name,body AS path FROM history JOIN notifications USING (source_id);");

        db.execSQL("CREATE TABLE users (_id INTEGER PRIMARY KEY,user_id TEXT,first_name TEXT,last_name TEXT,email TEXT,profile_url TEXT,modified INTEGER,temp_type INTEGER DEFAULT 0,last_share INTEGER DEFAULT 0);");

        db.execSQL("CREATE INDEX users_user_id ON users (user_id);");

        // Runs last so that the trash contents view is created with both trash tables present.
        createTrashTables(db);
    }

    /**
     * Each update method must stay public and take exactly one SQLiteDatabase, because getMethods
     * only sees public methods and invoke passes exactly db.
     */
    public void updateDB(SQLiteDatabase db, int oldV, int newV) {
        // getMethods also returns inherited public methods, which the pattern filters by name.
        Method[] methods = getClass().getMethods();

        SparseArray<Method> updateMethodsWithVersion = new SparseArray<>();
        for (Method m : methods) {
            Matcher matcher = updatePattern.matcher(m.getName());
            if (matcher.find()) {
                // Keyed by version number; a second method with the same number would replace the
                // first.
                updateMethodsWithVersion.put(Integer.parseInt(matcher.group(1)), m);
            }
        }

        // For oldV 10 and newV 23, this tries versions 11 through 23 in order; each step sees the
        // schema left by the previous one.
        for (int i = oldV + 1; i <= newV; i++) {
            // Versions with no method, such as 9 and 10, are skipped without error.
            Method method = updateMethodsWithVersion.get(i, null);
            if (method != null) {
                try {
                    Log.debug(TAG, String.format("db upgrade: execute %s", method.getName()));
                    // Errors thrown inside the update method reach the catch below wrapped in an
                    // InvocationTargetException.
                    method.invoke(this, db);
                } catch (Throwable e) {
                    Log.error(TAG, e.getMessage(), e);
                    // The throwable is also sent to the analytics tracker before the database is
                    // rebuilt.
                    GoogleAnalyticsUtils.getInstance().trackThrowable(e);
                    // After the reset the schema already matches onCreate, so the remaining steps
                    // are skipped with break.
                    resetDatabase(db);
                    break;
                }
            }
        }
    }
}
