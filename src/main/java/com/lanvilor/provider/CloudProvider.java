/*
 * Serves the app's SQLite data through the Android ContentProvider interface: files, folders,
 * shares, notifications, permissions, users, history, trash, positions and search results. Each
 * call first turns its URI into an integer code with ContentUriMatcher and then switches on that
 * code to pick a table and build a WHERE clause. Deletes and updates from callers that do not pass
 * caller_is_syncadapter=true usually write a pending state value into the rows instead of changing
 * or removing them directly. Queries go through SQLiteQueryBuilder, hand-built SQL or in-memory
 * cursors, and many results carry lookup maps attached with setAdditionalObj. One lazily created
 * DatabaseHelper backs every operation, and applyBatch runs a whole batch inside a single
 * transaction.
 */
package com.lanvilor.provider;

import app.download.manager.DownloadManagerWrapper;

import android.annotation.SuppressLint;
import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import com.lanvilor.client.CloudFile;
import com.lanvilor.client.CloudItem;
import com.lanvilor.client.CloudNotification;
import com.lanvilor.client.CloudUser;
import com.lanvilor.client.SourceIdKey;
import com.lanvilor.client.SourceItemMap;
import com.lanvilor.core.ContentsCursor;
import com.lanvilor.core.CursorWrapperEx;
import com.lanvilor.core.MemoryCursor;
import com.lanvilor.platform.CloudItemRepository;
import com.lanvilor.platform.FileProcessor;
import com.lanvilor.platform.NotificationProcessor;
import com.lanvilor.platform.UserQueries;
import com.lanvilor.sdk.upload.UploadInfo;
import com.lanvilor.sdk.upload.UploadManager;
import com.lanvilor.sdk.wrapper.Api;
import com.lanvilor.sdk.wrapper.utils.GoogleAnalyticsUtils;
import com.lanvilor.sdk.wrapper.utils.PackageUtils;
import com.lanvilor.syncadapter.SyncService;
import com.lanvilor.utils.ArrayUtils;
import com.lanvilor.utils.ConvertUtils;
import com.lanvilor.utils.FileTypes;
import com.lanvilor.utils.LocalFileUtils;
import com.lanvilor.utils.Log;
import com.lanvilor.utils.MediaStoreUtils;
import com.lanvilor.utils.MediaUtils;
import com.lanvilor.utils.MimeUtils;
import com.lanvilor.utils.ReverseItemComparator;
import com.lanvilor.utils.SandboxUtils;
import com.lanvilor.utils.StorageUtils;
import com.lanvilor.utils.UserUtils;

import app.download.DownloadTask;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

/**
 * Suppresses the lint warning about the default locale, which applies to the String.format used
 * for the query log message and to the toLowerCase() check of the mode in openFile.
 */
@SuppressLint("DefaultLocale")
public class CloudProvider extends ContentProvider {

    /**
     * Zero means "no value" here. It is the default when the add_num_children or add_num_files
     * parameters are absent, and it is also the content_type written for directories in
     * buildFileCursor, so selections use it to match folder rows.
     */
    public final static int DEFAULT_TYPE_NONE = 0;
    /**
     * Volatile so that a thread in getDatabaseHelper's double-checked locking sees a fully built
     * helper once another thread has assigned it.
     */
    private volatile DatabaseHelper databaseHelper;

    @Override
    public boolean onCreate() {
        // No database work is done at startup. The helper is created on first use in
        // getDatabaseHelper, so the provider can report success before any storage is opened.
        return true;
    }

    /**
     * Simple append of all passed params
     *
     * @param builder      StringBuilder to use
     * @param paramsToJoin array of string parameters to append
     * @return passed StringBuilder
     */
    public static StringBuilder appendAll(StringBuilder builder, CharSequence... paramsToJoin) {
        // Null parameters are skipped, not written as "null". For example, appendAll(b, "a", null,
        // "b") adds "ab".
        for (CharSequence param : paramsToJoin) {
            if (param != null) {
                builder.append(param, 0, param.length());
            }
        }
        return builder;
    }

    /**
     * Wraps each element in single quotes and separates them with commas, for use inside SQL IN
     * (...) lists. For example, {"x","y"} gives 'x','y', and an empty array gives "". A null
     * element becomes '' because appendAll skips it. Quotes inside elements are not doubled,
     * unlike quoteString.
     */
    public static String joinQuoted(String[] paramsToJoin) {
        // Sizes the builder at about 15 characters per element so that short ids fit without the
        // builder growing.
        StringBuilder builder = new StringBuilder(paramsToJoin.length * 15);
        boolean firstValue = true;
        for (String param : paramsToJoin) {
            if (firstValue) {
                firstValue = false;
            } else {
                appendAll(builder, ",");
            }
            appendAll(builder, "'", param, "'");
        }
        return builder.toString();
    }

    /**
     * Maps a match code to the table that delete and update act on. Names prefixed with mem. are
     * qualified with the mem schema. Codes missing from this switch throw
     * IllegalArgumentException, so callers may pass only the codes listed here.
     */
    private String getTableName(int match) {
        switch (match) {
            case 1:
            case 5:
            case 7:
            case 44:
                return "files";
            case 3:
            case 6:
                return "folders";
            case 12:
                return "shares";
            case 14:
                return "notifications";
            case 21:
            case 22:
                return "permissions";
            case 23:
            case 24:
                return "users";
            case 25:
            case 26:
            case 40:
                return "mem.search";
            case 27:
                return "mem.contents";
            case 28:
            case 29:
                return "history";
            case 34:
                return "trash_files";
            case 35:
                return "trash_folders";
            case 45:
            case 46:
                return "mem.owners";
            case 48:
            case 49:
                return "positions";
        }

        throw new IllegalArgumentException("No case for match: " + match);
    }

    /**
     * Reads a query parameter as a flag. An absent parameter gives defaultValue. Any present value
     * is true unless it equals "false" or "0", ignoring case. For example, with_parent=FALSE gives
     * false, while with_parent= (empty) and with_parent=no both give true.
     */
    public boolean getBooleanParam(final Uri uri, final String paramName, final boolean defaultValue) {
        String paramValue = uri.getQueryParameter(paramName);
        if (paramValue == null) {
            return defaultValue;
        } else {
            // Lowercases with Locale.ROOT so that the comparison with "false" does not depend on
            // the device language.
            paramValue = paramValue.toLowerCase(Locale.ROOT);
            return !"false".equals(paramValue) && !"0".equals(paramValue);
        }
    }

    @Override
    public String getType(Uri uri) {
        // Returns one MIME type per match code. Codes not listed, such as the trash or history
        // codes, throw IllegalArgumentException instead of returning null.
        final int match = ContentUriMatcher.getInstance().match(uri);
        switch (match) {
            case 1:
            case 5:
            case 16:
            case 18:
            case 19:
            case 25:
            case 27:
                return "vnd.android.cursor.dir/com.lanvilor.file";
            case 2:
            case 4:
            case 17:
            case 26:
                return "vnd.android.cursor.item/com.lanvilor.file";
            case 3:
            case 6:
                return "vnd.android.cursor.dir/com.lanvilor.folder";
            case 12:
                return "vnd.android.cursor.dir/com.lanvilor.share";
            case 13:
                return "vnd.android.cursor.item/com.lanvilor.share";
            case 14:
                return "vnd.android.cursor.dir/com.lanvilor.notification";
            case 15:
                return "vnd.android.cursor.item/com.lanvilor.notification";
            case 48:
            case 49:
                return "vnd.android.cursor.item/com.lanvilor.positions";
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    @Override
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations)
            throws OperationApplicationException {
        // Holds one result per operation, stored at the same index as the operation, so later
        // operations can back-reference earlier results through the array.
        final ContentProviderResult[] results = new ContentProviderResult[operations.size()];
        final SQLiteDatabase db = getDatabaseHelper().getWritableDatabase();
        final DatabaseHelper helper = getDatabaseHelper();
        int index = 0;
        // Opens the transaction on the same writable database that is committed or rolled back
        // below. The insert, update and delete calls made by each operation reuse that database
        // and so run inside this transaction.
        helper.beginTransaction(db, false);
        try {
            for (ContentProviderOperation operation : operations) {
                int next = index + 1;
                // Passes the shared results array and a count so that ContentProviderOperation can
                // resolve back-references to results already produced in this batch.
                results[index] = operation.apply(this, results, next);
                index = next;
            }
            // Marks the transaction successful only after every operation has applied. An
            // exception before this point leaves it unmarked, so endTransaction rolls the whole
            // batch back.
            db.setTransactionSuccessful();
        } catch (OperationApplicationException e) {
            Log.error("CloudProvider", "Batch failed: " + e.getMessage(), e);
            // Rethrows after logging so the caller still sees the failure, while the finally block
            // rolls back.
            throw e;
        } finally {
            db.endTransaction();
        }
        return results;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        PackageUtils.failInUIThread(false);

        // Uses getBooleanParam, so in insert values like 1 or yes also count as a sync-adapter
        // call. In delete and update only the exact string "true" does.
        final boolean callerIsSyncAdapter = getBooleanParam(uri, "caller_is_syncadapter", false);

        ContentValues modifiedValues;
        if (values != null) {
            // Removes tmp_transaction from the caller's own ContentValues object before copying,
            // so that key never reaches the table.
            values.remove("tmp_transaction");
            // Works on a copy so that the defaults added below (name, state) are not written back
            // into the caller's values.
            modifiedValues = new ContentValues(values);
        } else {
            modifiedValues = new ContentValues();
        }

        final int match = ContentUriMatcher.getInstance().match(uri);
        // SQLiteDatabase.insert needs a nullable column name to insert a row when the values are
        // empty. Each table sets its own column, falling back to name.
        String nullColumnHack = "name";
        final String tableName;
        final Uri contentUriBase;
        switch (match) {
            case 1:
            case 5:
                contentUriBase = CloudContract.getContentUri("/files/");
                // Files inserted without a name get Android's "untitled" string, so the name
                // column is not left empty.
                if (!modifiedValues.containsKey("name")) {
                    modifiedValues.put("name",
                            PackageUtils.getString(android.R.string.untitled));
                }
                tableName = "files";
                break;

            case 3:
            case 6:
                contentUriBase = CloudContract.getContentUri("/folders/");
                // Folders created by the app, not by the sync adapter, are marked STATE_POSTING,
                // which sets them apart from rows that came from the server.
                if (!callerIsSyncAdapter) {
                    modifiedValues.put("state",
                            CloudContract.StateValues.STATE_POSTING.getValue());
                }
                tableName = "folders";
                break;

            case 23:
            case 24: {
                contentUriBase = CloudContract.getContentUri("/users/");
                tableName = "users";
                nullColumnHack = "email";
                break;
            }
            case 45:
            case 46: {
                contentUriBase = CloudContract.Users.getOwnersUri();
                tableName = "mem.owners";
                nullColumnHack = "email";
                break;
            }
            case 12:
                contentUriBase = CloudContract.getContentUri("/shares/");
                tableName = "shares";
                break;
            case 14:
                contentUriBase = CloudContract.getContentUri("/notifications/");
                tableName = "notifications";
                nullColumnHack = "title";
                break;
            case 28:
                contentUriBase = CloudContract.History.getHistoryUri();
                tableName = "history";
                nullColumnHack = "source_id";
                break;

            // Search rows go into mem.search, but the returned URI is built on the /files/ base
            // with the new row id.
            case 25:
                contentUriBase = CloudContract.getContentUri("/files/");
                if (!modifiedValues.containsKey("name")) {
                    modifiedValues.put("name",
                            PackageUtils.getString(android.R.string.untitled));
                }
                tableName = "mem.search";
                break;

            case 21:
            case 22: {
                contentUriBase = CloudContract.getContentUri("/permissions/");
                tableName = "permissions";
                nullColumnHack = "invite_id";
                break;
            }
            case 48:
            case 49: {
                contentUriBase = CloudContract.Positions.getPositionsUri();
                tableName = "positions";
                nullColumnHack = "source_id";
                break;
            }

            case 32: {
                contentUriBase = CloudContract.TrashUris.getTrashFilesUri();
                tableName = "trash_files";
                break;
            }
            case 33: {
                contentUriBase = CloudContract.TrashUris.getTrashFoldersUri();
                tableName = "trash_folders";
                break;
            }

            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        // SQLiteDatabase.insert returns -1 on failure rather than throwing, so the result is
        // checked below.
        final long rowId = getDatabaseHelper().getWritableDatabase().insert(
                tableName,
                nullColumnHack,
                modifiedValues);

        Log.debug("CloudProvider.insert", uri.toString());

        // A positive row id is appended to the table's base URI; for example, row 42 in files
        // gives the files content URI ending in /42. Any other result becomes an SQLException.
        if (rowId > 0) {
            return ContentUris.withAppendedId(contentUriBase, rowId);
        } else {
            throw new SQLException(
                    "Failed to insert row into " + uri);
        }
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        PackageUtils.failInUIThread(false);

        // Only the exact value "true" counts as a sync-adapter call here. Sync adapters delete
        // rows for real, while other callers get a soft delete that sets state to STATE_DELETING.
        final boolean callerIsSyncAdapter = "true".equals(uri.getQueryParameter("caller_is_syncadapter"));
        final SQLiteDatabase db = getDatabaseHelper().getWritableDatabase();

        int count;
        String tableName;
        String where;
        String fileId;
        ContentValues trashValues;
        final int match = ContentUriMatcher.getInstance().match(uri);
        // Collection codes act on every row matched by the caller's selection. A null selection
        // therefore marks, or deletes, the whole table.
        switch (match) {
            case 1:
            case 3:
            case 5:
            case 6:
            case 12:
            case 14:
            case 25:
                tableName = getTableName(match);
                if (callerIsSyncAdapter) {
                    count = db.delete(tableName, selection, selectionArgs);
                } else {
                    trashValues = new ContentValues();
                    trashValues.put("state", CloudContract.StateValues.STATE_DELETING.getValue());
                    // The soft delete reports the number of rows marked STATE_DELETING, so callers
                    // see the same kind of count as for a real delete.
                    count = db.update(tableName, trashValues, selection, selectionArgs);
                }
                break;

            case 2:
            case 7:
            case 26:
            case 44:
                // Code 44 addresses a file by its source_id taken from the last path segment,
                // quoted with quoteString. The other codes in this group parse a numeric _id from
                // the URI.
                if (match == 44) {
                    where = "source_id = " + quoteString(uri.getLastPathSegment());
                } else {
                    where = "_id = " + ContentUris.parseId(uri);
                }
                // The caller's selection is ANDed after the id condition. The id is written into
                // the SQL text, so selectionArgs bind only to placeholders inside selection.
                if (selection != null) {
                    where += " AND " + selection;
                }
                tableName = getTableName(match);
                if (callerIsSyncAdapter) {
                    count = db.delete(tableName, where, selectionArgs);
                } else {
                    trashValues = new ContentValues();
                    trashValues.put("state", CloudContract.StateValues.STATE_DELETING.getValue());
                    count = db.update(tableName, trashValues, where, selectionArgs);
                }
                break;

            // Addresses a folder by the source_id in the last path segment and applies the same
            // rule as elsewhere: hard delete for sync adapters, STATE_DELETING for everyone else.
            case 52:
                where = "source_id = " + quoteString(uri.getLastPathSegment());
                if (selection != null) {
                    where += " AND " + selection;
                }
                tableName = "folders";
                if (callerIsSyncAdapter) {
                    count = db.delete(tableName, where, selectionArgs);
                } else {
                    trashValues = new ContentValues();
                    trashValues.put("state", CloudContract.StateValues.STATE_DELETING.getValue());
                    count = db.update(tableName, trashValues, where, selectionArgs);
                }
                break;

            // Codes 4 and 8 address a single folder by numeric _id. ContentUris.parseId reads the
            // last path segment.
            case 4:
            case 8:
                where = "_id = " + ContentUris.parseId(uri);
                if (selection != null) {
                    where += " AND " + selection;
                }
                tableName = "folders";
                if (callerIsSyncAdapter) {
                    count = db.delete(tableName, where, selectionArgs);
                } else {
                    trashValues = new ContentValues();
                    trashValues.put("state", CloudContract.StateValues.STATE_DELETING.getValue());
                    count = db.update(tableName, trashValues, where, selectionArgs);
                }
                break;

            // Permissions and users are always removed directly, whatever the sync flag says,
            // because these codes have no soft-delete branch.
            case 21:
            case 23:
                tableName = getTableName(match);
                count = db.delete(tableName, selection == null ? null : selection, selectionArgs);
                break;

            // Single permission or user row by _id, also removed directly with no state marking.
            case 22:
            case 24:
                where = "_id = " + ContentUris.parseId(uri);
                if (selection != null) {
                    where += " AND " + selection;
                }
                tableName = getTableName(match);
                count = db.delete(tableName, where, selectionArgs);
                break;

            // A single share by _id follows the same soft-delete rule as collections: only sync
            // adapters remove the row.
            case 13:
                tableName = "shares";

                where = "_id = " + ContentUris.parseId(uri);
                if (selection != null) {
                    where += " AND " + selection;
                }

                if (callerIsSyncAdapter) {
                    count = db.delete(tableName, where, selectionArgs);
                } else {
                    trashValues = new ContentValues();
                    trashValues.put("state", CloudContract.StateValues.STATE_DELETING.getValue());
                    count = db.update(tableName, trashValues, where, selectionArgs);
                }
                break;

            // A single notification by _id: removed directly for sync adapters, otherwise marked
            // STATE_DELETING.
            case 15:
                tableName = "notifications";

                where = "_id = " + ContentUris.parseId(uri);
                if (selection != null) {
                    where += " AND " + selection;
                }

                if (callerIsSyncAdapter) {
                    count = db.delete(tableName, where, selectionArgs);
                } else {
                    trashValues = new ContentValues();
                    trashValues.put("state", CloudContract.StateValues.STATE_DELETING.getValue());
                    count = db.update(tableName, trashValues, where, selectionArgs);
                }
                break;

            // History rows are removed directly. A null selection clears the whole table.
            case 28: {
                tableName = "history";
                count = db.delete(tableName, selection == null ? null : selection, selectionArgs);
                break;
            }
            // The search row's source_id is the second path segment, index 1, not the last one.
            case 40: {
                fileId = uri.getPathSegments().get(1);
                tableName = "mem.search";
                where = "source_id=" + quoteString(fileId);
                if (selection != null) {
                    where += " AND " + selection;
                }
                count = db.delete(tableName, where, selectionArgs);
            }
            // The break sits outside the block but still ends case 40, so there is no fall-through
            // into case 32.
            break;
            // Trash tables are cleared directly by selection, with no soft-delete step.
            case 32: {
                count = db.delete("trash_files", selection, selectionArgs);
                break;
            }
            case 33: {
                count = db.delete("trash_folders", selection, selectionArgs);
                break;
            }
            case 34:
            case 35: {
                // Single trash entries take their source_id from the third path segment, index 2.
                // getTableName sends 34 to trash_files and 35 to trash_folders.
                fileId = uri.getPathSegments().get(2);
                where = "source_id=" + quoteString(fileId);
                if (selection != null) {
                    where += " AND " + selection;
                }
                tableName = getTableName(match);
                count = db.delete(tableName, where, selectionArgs);
                break;
            }
            // Positions have no state column handling: code 48 deletes by selection alone, and
            // code 49 adds the source_id from path index 1.
            case 48: {
                tableName = "positions";
                count = db.delete(tableName, selection, selectionArgs);
                break;
            }
            case 49: {
                fileId = uri.getPathSegments().get(1);
                tableName = "positions";
                where = "source_id=" + quoteString(fileId);
                if (selection != null) {
                    where += " AND " + selection;
                }
                count = db.delete(tableName, where, selectionArgs);
                break;
            }

            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        // Logged only after a switch branch succeeds. An unknown URI throws before reaching this
        // line.
        Log.debug("CloudProvider.delete", uri.toString());

        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        PackageUtils.failInUIThread(false);

        // As in delete, only the exact string "true" marks a sync-adapter call. That decides
        // whether applyStateValues adds a pending state.
        final boolean callerIsSyncAdapter = "true".equals(uri.getQueryParameter("caller_is_syncadapter"));
        // Both path parameters must be present to select the path-rewrite branch for files or
        // folders.
        final String updatePathFrom = uri.getQueryParameter("update_path_from");
        final String updatePathTo = uri.getQueryParameter("update_path_to");
        final String addParamSourceId = uri.getQueryParameter("param_source_id");

        final String items = uri.getQueryParameter("add_num_children");
        final int defaultValue = ConvertUtils.DEFAULT_VALUE;
        // Integer.parseInt throws NumberFormatException for non-numeric values. An absent
        // parameter gives 0, which means "no change" below.
        final int numChildren = items != null ? Integer.parseInt(items) : DEFAULT_TYPE_NONE;
        final String files = uri.getQueryParameter("add_num_files");
        final int numFiles = files != null ? Integer.parseInt(files) : DEFAULT_TYPE_NONE;

        final List<String> uriSegments = uri.getPathSegments();

        final SQLiteDatabase db = getDatabaseHelper().getWritableDatabase();
        int count;

        ContentValues processedValues;
        // When values are non-null the caller's own object is edited in place: tmp_transaction is
        // removed here and applyStateValues adds state keys later.
        if (values == null) {
            processedValues = new ContentValues();
        } else {
            processedValues = values;
        }

        processedValues.remove("tmp_transaction");

        // These lists are filled only by case 52, which builds a fully parameterised WHERE clause.
        final ArrayList<String> whereClause = new ArrayList<String>(8);
        final ArrayList<String> whereArgs = new ArrayList<String>(8);

        final int match = ContentUriMatcher.getInstance().match(uri);
        switch (match) {
            case 1:
            case 5:
                // Rewrites the path of every matching row by replacing the substring
                // updatePathFrom with updatePathTo; for example, from "/a" to "/b" turns "/a/x"
                // into "/b/x". selectionArgs are not passed, so selection must be non-null and
                // contain no ? placeholders. The reported count is 0 whatever was changed.
                if (updatePathFrom != null && updatePathTo != null) {
                    db.execSQL("UPDATE files SET path = replace(path,?,?) where " + selection,
                            new String[] {updatePathFrom, updatePathTo});
                    count = 0;
                } else {
                    applyStateValues(uri, processedValues, callerIsSyncAdapter);
                    count = db.update("files", processedValues, selection, selectionArgs);
                }
                break;
            case 2:
            case 7:
            case 39:
            case 44: {
                // Path index 1 is used for codes 2 and 39, and index 3 for codes 7 and 44. The
                // position of the id differs between these URI shapes.
                String itemId = uriSegments.get(match == 2 || match == 39 ? 1 : 3);
                String fileWhere;
                // Codes 2 and 7 treat the segment as a numeric _id, where Long.parseLong throws on
                // non-digits. Codes 39 and 44 treat it as a quoted source_id.
                if (match != 44 && match != 39) {
                    fileWhere = "_id = " + Long.parseLong(itemId);
                } else {
                    fileWhere = "source_id = " + quoteString(itemId);
                }

                if (selection != null) {
                    fileWhere += " AND " + selection;
                }

                // State values are added before the update, so an ordinary edit from the app is
                // also written with a pending state.
                applyStateValues(uri, processedValues, callerIsSyncAdapter);
                count = db.update("files", processedValues, fileWhere, selectionArgs);
                break;
            }
            case 26:
            case 40: {
                final String searchId = uriSegments.get(1);
                String searchWhere;

                // Code 26 addresses the mem.search row by numeric _id, and code 40 by source_id.
                // Both read path index 1.
                if (match == 26) {
                    searchWhere = "_id = " + Long.parseLong(searchId);
                } else {
                    searchWhere = "source_id = " + quoteString(searchId);
                }

                if (selection != null) {
                    searchWhere += " AND " + selection;
                }

                applyStateValues(uri, processedValues, callerIsSyncAdapter);
                count = db.update("mem.search", processedValues, searchWhere, selectionArgs);
                break;
            }
            // Search-results collection: state values are applied, then every row matched by
            // selection in mem.search is updated.
            case 25:
                applyStateValues(uri, processedValues, callerIsSyncAdapter);
                count = db.update("mem.search", processedValues, selection, selectionArgs);
                break;
            case 3:
            case 6:
                // Folders have three modes. A path rewrite when both path parameters are present.
                // Counter adjustments when param_source_id and at least one non-zero delta are
                // given. Otherwise an ordinary update with state values.
                if (updatePathFrom != null && updatePathTo != null) {
                    db.execSQL("UPDATE folders SET path = replace(path,?,?) where " + selection,
                            new String[] {updatePathFrom, updatePathTo});
                    count = 0;
                } else if (!TextUtils.isEmpty(addParamSourceId) && (numChildren != DEFAULT_TYPE_NONE ||
                        numFiles != DEFAULT_TYPE_NONE)) {
                    if (numChildren != DEFAULT_TYPE_NONE) {
                        // Sets num_children to its current value plus the signed delta. For
                        // example, with num_children 5 and add_num_children=-2 the SQL ends in
                        // "LIMIT 1)-2", which stores 3. A delta of 3 adds "+" and gives "LIMIT
                        // 1)+3". Negative numbers carry their own minus sign from String.valueOf.
                        final String query = "UPDATE folders SET num_children=(SELECT num_children FROM folders WHERE source_id="
                                + quoteString(addParamSourceId) + " LIMIT 1)"
                                + ((numChildren > 0) ? "+" : "")
                                + String.valueOf(numChildren)
                                + " WHERE source_id=" + quoteString(addParamSourceId);
                        db.execSQL(query);
                    }

                    // The same adjustment for num_files. Both counters can change in one call, and
                    // each runs as its own statement.
                    if (numFiles != DEFAULT_TYPE_NONE) {
                        final String query = "UPDATE folders SET num_files=(SELECT num_files FROM folders WHERE source_id="
                                + quoteString(addParamSourceId) + " LIMIT 1)"
                                + ((numFiles > 0) ? "+" : "")
                                + String.valueOf(numFiles)
                                + " WHERE source_id=" + quoteString(addParamSourceId);
                        db.execSQL(query);
                    }
                    // Counter changes bypass ContentValues entirely, so values are ignored and the
                    // count reported is 0.
                    count = 0;
                } else {
                    applyStateValues(uri, processedValues, callerIsSyncAdapter);

                    count = db.update("folders", processedValues, selection, selectionArgs);
                }
                break;
            case 4:
            case 8: {
                // Code 8 reads the folder _id from path index 3 and code 4 from index 1.
                String folderWhere = "_id = " + Long.parseLong(uriSegments.get(match == 8 ? 3 : 1));

                if (selection != null) {
                    folderWhere += " AND " + selection;
                }

                applyStateValues(uri, processedValues, callerIsSyncAdapter);
                count = db.update("folders", processedValues, folderWhere, selectionArgs);
                break;
            }
            // Single share by _id. Unlike the shares collection (code 12), no state value is added
            // here.
            case 13: {
                String shareWhere = "_id = " + ContentUris.parseId(uri);
                if (selection != null) {
                    shareWhere += " AND " + selection;
                }
                count = db.update("shares", processedValues, shareWhere, selectionArgs);
                break;
            }
            // Single-row update by _id for permissions (22), users (24), history (29) or
            // mem.owners (46), chosen through getTableName, with no state handling.
            case 22:
            case 24:
            case 29:
            case 46: {
                String where = "_id = " + ContentUris.parseId(uri);
                if (selection != null) {
                    where += " AND " + selection;
                }
                count = db.update(getTableName(match), processedValues, where, selectionArgs);
                break;
            }
            // Permissions and users collections are updated by selection alone. A null selection
            // updates every row.
            case 21:
            case 23:
                count = db.update(getTableName(match), processedValues, selection == null ? null : selection,
                        selectionArgs);
                break;

            // Shares collection: state values apply here, so a non-sync edit is marked with a
            // pending state.
            case 12:

                applyStateValues(uri, processedValues, callerIsSyncAdapter);

                count = db.update("shares", processedValues, selection, selectionArgs);
                break;

            // Notifications collection updates pass values through with no state handling.
            case 14:
                count = db.update("notifications", processedValues, selection, selectionArgs);
                break;

            case 15: {
                String notificationId = "_id = " + ContentUris.parseId(uri);
                if (selection != null) {
                    notificationId += " AND " + selection;
                }
                // param_notification_action=true, and only that exact string, adds STATE_PUTTING
                // to the notification update.
                String shouldRefresh = uri.getQueryParameter("param_notification_action");

                if ("true".equals(shouldRefresh)) {
                    processedValues.put("state", CloudContract.StateValues.STATE_PUTTING.getValue());
                }
                count = db.update("notifications", processedValues, notificationId, selectionArgs);
                break;
            }

            // These codes accept an update but change nothing and report 0 rows.
            case 16:
            case 17:
            case 18:
            case 19:
                count = 0;
                break;

            case 34:
            case 35: {
                // The trash entry's source_id is path index 2. The table comes from getTableName:
                // 34 is trash_files, 35 is trash_folders.
                String trashWhere = "source_id=" + quoteString(uriSegments.get(2));
                if (selection != null) {
                    trashWhere += " AND " + selection;
                }
                count = db.update(getTableName(match), processedValues, trashWhere, selectionArgs);
                break;
            }

            // A folder addressed by the source_id at path index 3, with state values applied as
            // for other non-sync edits.
            case 53: {
                String itemId = uriSegments.get(3);
                String folderWhere = "source_id = " + quoteString(itemId);
                if (selection != null) {
                    folderWhere += " AND " + selection;
                }
                applyStateValues(uri, processedValues, callerIsSyncAdapter);
                count = db.update("folders", processedValues, folderWhere, selectionArgs);
            }
            // The break sits after the block but still ends case 53.
            break;
            // Builds the WHERE clause fully with placeholders: the source_id is bound first and
            // the caller's args follow in order. For example, selection "state=?" with args {"3"}
            // gives "(source_id = ?) AND (state=?)" bound to {id, "3"}.
            case 52: {
                applyStateValues(uri, processedValues, callerIsSyncAdapter);
                whereClause.add("source_id = ?");
                whereArgs.add(uri.getLastPathSegment());
                if (!TextUtils.isEmpty(selection)) {
                    whereClause.add(selection);
                }
                final String selectionStatement = "(" + TextUtils.join(") AND (", whereClause) + ")";

                // Check if selection arguments exists, add them to args array
                if (selectionArgs != null && selectionArgs.length > 0) {
                    whereArgs.addAll(Arrays.asList(selectionArgs));
                }
                count = db.update("folders", processedValues,
                        selectionStatement, ArrayUtils.toTypedArray(whereArgs, String.class));
                break;
            }
            case 48:
            case 49: {
                // Code 49 limits the update to one position's source_id, taken from path index 1.
                // Code 48 uses the caller's selection alone and updates every row when that is
                // null.
                String positionWhere = match == 49
                        ? "source_id=" + quoteString(uriSegments.get(1))
                        : null;

                if (selection != null) {
                    if (positionWhere != null) {
                        positionWhere = positionWhere + " AND " + selection;
                    } else {
                        positionWhere = selection;
                    }
                }
                count = db.update("positions", processedValues, positionWhere, selectionArgs);
                break;
            }
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        Log.debug("CloudProvider.update", uri.toString());

        return count;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // Only read mode is accepted, in any letter case. openFileHelper then queries this URI for
        // its _data column and opens that file path.
        if (!"r".equals(mode.toLowerCase())) {
            throw new FileNotFoundException("Unsupported mode '" + mode + "' for uri: " + uri);
        }
        return this.openFileHelper(uri, mode);
    }

    /**
     * Creates the helper once with double-checked locking. The first check avoids taking the lock
     * on every call, and the check inside the lock stops two threads from both creating one.
     */
    private DatabaseHelper getDatabaseHelper() {
        if (databaseHelper == null) {
            synchronized (this) {
                if (databaseHelper == null) {
                    databaseHelper = new DatabaseHelper(PackageUtils.getAppContext());
                }
            }
        }
        return databaseHelper;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder, CancellationSignal cancellationSignal) {
        // Delegates to ContentProvider's default, which calls the five-argument query below, so
        // the cancellation signal is not used.
        return super.query(uri, projection, selection, selectionArgs, sortOrder, cancellationSignal);
    }

    @Override
    public Cursor query(
            Uri uri,
            String[] projection,
            String selection,
            String[] selectionArgs,
            String sortOrder) {

        PackageUtils.failInUIThread(true);

        // The first switch handles codes that build their own cursor and return at once. All other
        // codes break out to the SQLiteQueryBuilder path further down.
        final int match = ContentUriMatcher.getInstance().match(uri);
        switch (match) {
            case 6: {
                // Code 6 lists only the subfolders of the folder whose id is path index 1.
                // with_parent can add the folder's own row.
                final Cursor c = buildFolderQuery(uri, uri.getPathSegments().get(1),
                        CloudContract.FolderContentType.FOLDERS_ONLY, null, false, selection, selectionArgs, sortOrder,
                        getBooleanParam(uri, "with_parent", false));
                if (getBooleanParam(uri, "is_cursor_loader", false)) {
                    c.setNotificationUri(PackageUtils.getContentResolver(), uri);
                }
                return c;
            }
            case 31: {
                // Pending files become synthetic rows. The last file supplies the local id and
                // source id formatted into downloadingItemsSql, together with the count of pending
                // files.
                final CloudFile[] feedFiles = FileProcessor.loadPendingFiles();
                int feedFilesCount;
                String filesQuery;
                if (feedFiles.length > 0) {
                    feedFilesCount = feedFiles.length;
                    final CloudFile lastFile = feedFiles[feedFiles.length - 1];
                    filesQuery = String.format(ProviderSqlDefinitions.downloadingItemsSql, Long.valueOf(lastFile.localId),
                            Long.valueOf(0L), Integer.valueOf(feedFiles.length), lastFile.getSourceId());
                } else {
                    feedFilesCount = 0;
                    filesQuery = "";
                }
                final UploadManager uploadManager = Api.getInstance().getUploadManager();
                int uploadsCount = 0;
                // Counted only once UploadService is bound (asynchronously): getService throws before.
                for (Api.UploadType type : Api.UploadType.values()) {
                    // A disconnected manager contributes 0 for every type, so uploads are not
                    // counted until the service is bound.
                    uploadsCount += uploadManager.isConnected()
                            ? uploadManager.countUploads(UploadInfo.INCOMPLETE_STATUSES, type.name()) : 0;
                }
                if (uploadsCount > 0) {
                    // Upload rows are formatted first and joined in front of the pending-file rows
                    // with UNION ALL when those exist.
                    filesQuery = String.format(ProviderSqlDefinitions.uploadingItemsSql, Integer.valueOf(Integer.MAX_VALUE),
                            Long.valueOf(System.currentTimeMillis()), Integer.valueOf(uploadsCount), "Uploading")
                            + (filesQuery.isEmpty() ? "" : " UNION ALL " + filesQuery);
                }
                Cursor c;
                // With synthetic rows, the feed view, empty time groups and those rows are unioned
                // and sorted by time group and item fields. This branch ignores projection,
                // selection and sortOrder. Without synthetic rows, feed_view is queried normally
                // with the caller's arguments.
                if (uploadsCount + feedFilesCount > 0) {
                    final String unionQuery = ProviderSqlDefinitions.feedViewSourceSql + " UNION ALL "
                            + ProviderSqlDefinitions.emptyTimeGroupsSql + " UNION ALL " + filesQuery;
                    c = getDatabaseHelper().getReadableDatabase()
                            .rawQuery(String.format(" SELECT * FROM (%s) ORDER BY time_type, time_count, item_type, operation_finish_time, need_highlight DESC;",
                                    unionQuery), null);
                } else {
                    final SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
                    builder.setTables("feed_view");
                    c = builder.query(getDatabaseHelper().getReadableDatabase(), projection, selection, selectionArgs,
                            null, null, sortOrder);
                }
                final CursorWrapperEx extCursor = new CursorWrapperEx(c);
                if (getBooleanParam(uri, "is_cursor_loader", false)) {
                    extCursor.setNotificationUri(PackageUtils.getContentResolver(), uri);
                }
                // Both sets start at the row count because each row adds at most one id to one of
                // them.
                final HashSet<String> fileIds = new HashSet<>(extCursor.getCount());
                final HashSet<String> notificationIds = new HashSet<>(extCursor.getCount());
                // Sorts rows by notification_type: TYPE_NONE rows are files, any other type is a
                // notification. Rows without a source_id are skipped.
                if (extCursor.moveToFirst()) {
                    do {
                        final String notificationType = extCursor.getString("notification_type");
                        final String sourceId = extCursor.getString("source_id");
                        if (!TextUtils.isEmpty(sourceId)) {
                            final CloudNotification.NotificationType type =
                                    CloudNotification.NotificationType.getEnum(notificationType);
                            switch (type) {
                                case TYPE_NONE:
                                    fileIds.add(sourceId);
                                    break;
                                default:
                                    notificationIds.add(sourceId);
                                    break;
                            }
                        }
                    } while (extCursor.moveToNext());
                }
                // Loads all referenced notifications and files in one call each and attaches them
                // as maps keyed by source id, so row binding needs no per-row database queries.
                final CloudNotification[] notifications = NotificationProcessor.findNotificationsBySources(
                        notificationIds.toArray(new String[notificationIds.size()]));
                extCursor.setAdditionalObj("CLOUD_NOTIFICATIONS_MAP", new SourceItemMap<>(notifications));
                final CloudFile[] loadedFiles = FileProcessor.findBySourceIdsScoped(
                        ArrayUtils.toTypedArray(fileIds, String.class), false);
                extCursor.setAdditionalObj("CLOUD_FILES_MAP", new SourceItemMap<>(loadedFiles));
                // Indexes loaded files a second time by their source link. Files without a link
                // are left out of this map.
                final SourceItemMap<CloudFile> linkedFilesMap = new SourceItemMap<>(loadedFiles.length);
                for (CloudFile loadedFile : loadedFiles) {
                    if (!TextUtils.isEmpty(loadedFile.getSourceLink())) {
                        linkedFilesMap.put(loadedFile.getSourceLink(), loadedFile);
                    }
                }
                extCursor.setAdditionalObj("LINKED_FILES_MAP", linkedFilesMap);
                return extCursor;
            }
            case 47: {
                // Code 47 returns a one-row cursor, or an empty one, for the file whose source id
                // is path index 1. Notifications are tied to the deep-link URI for that path.
                final String path = uri.getPathSegments().get(1);
                final ContentsCursor cursor = ContentsCursor.createEmptyCursor(1);
                cursor.setNotificationUri(PackageUtils.getContentResolver(), CloudContract.FolderUris.getDeepLinkUri(path));
                final MemoryCursor mCursor = cursor.getMutableCursor();

                final CloudFile file = FileProcessor.findBySourceId(path);
                if (file != null) {
                    // The pending tag becomes the file owner's id only when a user is logged in
                    // and is not the owner. For example, current user u1 and owner u2 give tag u2,
                    // sync state 1 and an immediate sync. If no current user id exists, or the
                    // user owns the file, the tag is null and the state is 0.
                    String id3OwnerId = UserUtils.getId();
                    if (id3OwnerId != null && !id3OwnerId.equals(file.getOwnerId())) {
                        id3OwnerId = file.getOwnerId();
                    } else {
                        id3OwnerId = null;
                    }

                    file.setPendingTag(id3OwnerId);
                    file.setSyncState(!TextUtils.isEmpty(file.getPendingTag()) ? 1 : 0);

                    if (file.getPendingTag() != null) {
                        FileProcessor.syncFiles(new CloudFile[] {file}, true, false, false, false);
                    }
                    ContentsCursor.fillContentRow(mCursor, file);
                } else {
                    // When the file is not in the database a fetch is requested from SyncService
                    // and the empty cursor is returned.
                    SyncService.getFile(path);
                }
                return cursor;
            }
            case 9:
                return queryFolderCursor(uri, selection, selectionArgs, sortOrder);
            case 10: {
                // The sort order comes from the sort_order_contents preference, default 0, and is
                // used in both halves of the union.
                final int order = PackageUtils.getDefaultSharedPreferences().getInt("sort_order_contents", 0);

                // The first half picks at most one row with download_status 190, ordered by the
                // preference sort. The second half adds rows whose status is neither 0 nor 190,
                // are visible and not scanned, plus any row with a non-zero download_control.
                final StringBuilder queryBuilder = new StringBuilder().append("SELECT * FROM")
                        .append(" (SELECT * FROM ").append("files")
                        .append(" WHERE download_status=").append(190)
                        .append(" ORDER BY ").append(CloudContract.Files2.getSortOrder(order)).append(" LIMIT 1)")
                        .append(" UNION ALL")
                        .append(" SELECT * FROM ").append("files")
                        .append(" WHERE (").append("download_status").append(" NOT IN (0,")
                        .append(190).append(")")
                        .append(" AND ").append("download_visibility").append("<>").append(0)
                        .append(" AND ").append("download_scanned").append("<>1)")
                        .append(" OR ").append("download_control").append("<>0")
                        .append(" ORDER BY ").append(CloudContract.Files2.getSortOrder(order));

                return getDatabaseHelper().getReadableDatabase().rawQuery(queryBuilder.toString(), null);
            }
            case 37: {
                CloudItem[] currentSectionsData = null;
                final SQLiteDatabase db = getDatabaseHelper().getReadableDatabase();
                // Both favourites reads run inside one transaction so they see the same database
                // state.
                db.beginTransaction();
                CursorWrapperEx extCursor;
                try {
                    final Cursor c = db.rawQuery("SELECT * FROM favourites", null);
                    extCursor = new CursorWrapperEx(c);
                    // Section data is attached only when there is at least one favourite and at
                    // least one header row. Otherwise the plain favourites cursor is returned
                    // without maps.
                    if (extCursor.moveToFirst() && extCursor.isValidCursorState()) {
                        final Cursor sectionsCursor = db.rawQuery("SELECT * FROM header_favourites", null);
                        if (sectionsCursor.moveToFirst()) {
                            // read sections
                            final ArrayList<SourceIdKey> sections = new ArrayList<SourceIdKey>();
                            extCursor.moveToFirst();
                            // Records one SourceIdKey per parent id together with the row position
                            // where it was read. contains() keeps a key out when an equal one is
                            // already listed.
                            do {
                                // Add bookmarked folder parents
                                final String parentId = extCursor.getString("parent_id");
                                final SourceIdKey key = new SourceIdKey(parentId, extCursor.getPosition());
                                if (!sections.contains(key)) {
                                    sections.add(key);
                                }
                            } while (extCursor.moveToNext());

                            //read headers
                            final List<CloudItem> headers = CloudItemRepository.toItemList(new CursorWrapperEx(sectionsCursor));

                            // An empty header list leaves the array null, and that null is what
                            // SourceItemMap receives.
                            currentSectionsData = headers.size() > 0 ? headers.toArray(new CloudItem[headers.size()]) : currentSectionsData;

                            extCursor.setAdditionalObj("CLOUD_SECTIONS_DATA_MAP",
                                    new SourceItemMap<CloudItem>(currentSectionsData));
                            final SourceIdKey[] sectionsData = sections.toArray(new SourceIdKey[sections.size()]);
                            extCursor.setAdditionalObj("CLOUD_SECTIONS_MAP", new SourceItemMap<SourceIdKey>(sectionsData));
                        }
                        // The header cursor is closed once its rows are copied. The favourites
                        // cursor stays open because it is returned.
                        sectionsCursor.close();

                    }
                } finally {
                    db.endTransaction();
                }

                // Notification is tied to the favourites URI, not the request URI, whatever
                // is_cursor_loader says.
                extCursor.setNotificationUri(PackageUtils.getContentResolver(), CloudContract.Favourites.getFavouritesUri());
                return extCursor;
            }
            case 38:
                return null;
            case 50:
            case 51: {
                ContentsCursor resultCursor = null;
                final StringBuilder queryBuilder = new StringBuilder(1024);
                appendAll(queryBuilder, "SELECT *");
                // Runs the matcher again and picks the view: my_library for 50, my_library_name
                // for 51.
                final int libraryMatch = ContentUriMatcher.getInstance().match(uri);
                if (libraryMatch == 50) {
                    appendAll(queryBuilder, " FROM ", "my_library");
                } else if (libraryMatch == 51) {
                    appendAll(queryBuilder, " FROM ", "my_library_name");
                }
                // The caller's selection is wrapped in parentheses and its args are bound by
                // rawQuery.
                if (!TextUtils.isEmpty(selection)) {
                    appendAll(queryBuilder, " WHERE (", selection, ")");
                }
                if (!TextUtils.isEmpty(sortOrder)) {
                    appendAll(queryBuilder, " ORDER BY ", sortOrder);
                }

                final Cursor c = getDatabaseHelper().getReadableDatabase().rawQuery(queryBuilder.toString(), selectionArgs);

                if (c != null) {
                    final CloudContract.UploadItems uploadInfoMap = getUploadInfoMap();

                    CloudItem parent = CloudItemRepository.getRootItem();
                    if (parent != null) {
                        final int numFiles = parent.getNumFiles();
                        // Adds the number of library rows to the root item's file count before it
                        // is attached as the parent folder. For example, a root with 4 files and
                        // 10 rows reports 14.
                        parent.setNumFiles(c.getCount() + numFiles);
                    } else if (!UserUtils.isLoggedIn()) {
                        // Without a root item and without a logged-in user, the my_account item
                        // becomes the parent.
                        parent = CloudItemRepository.getItemBySourceId("my_account", false);
                    }

                    final ContentsCursor cCursor = new ContentsCursor(c);
                    if (uploadInfoMap != null) {
                        cCursor.setAdditionalObj("add_upload_info", uploadInfoMap);
                    }

                    if (parent != null) {
                        cCursor.setAdditionalObj("add_parent_folder", parent);
                    }
                    if (getBooleanParam(uri, "is_cursor_loader", false)) {
                        cCursor.setNotificationUri(PackageUtils.getContentResolver(), uri);
                    }
                    resultCursor = cCursor;
                }
                return resultCursor;
            }
            case 16: {
                final List<UploadInfo> uploads = Api.getInstance().getUploads(UploadInfo.INCOMPLETE_STATUSES, null);
                // Uploads are sorted with UploadInfoComparator before rows are built, so the row
                // order follows that comparator.
                Collections.sort(uploads, UploadInfoComparator.INSTANCE);
                Integer uploadingFlag = 1;
                // Capacity is the upload count plus one, a starting size only. Folder rows are
                // appended after the upload rows.
                final ContentsCursor cursor = ContentsCursor.createEmptyCursor(uploads.size() + 1);
                final MemoryCursor mCursor = cursor.getMutableCursor();
                final HashMap<String, CloudItem> foldersMap = new HashMap<>(1);
                for (int index = 0; index < uploads.size(); index++) {
                    final UploadInfo info = uploads.get(index);
                    // Looks in the map of folders found so far before querying the repository, so
                    // each distinct folder is looked up at most once once it has been found.
                    CloudItem folder = foldersMap.get(info.getFolderId());
                    if (folder == null) {
                        folder = CloudItemRepository.getItemBySourceId(info.getFolderId(), false);
                    }
                    // Uploads whose target folder cannot be found are logged and left out of the
                    // cursor.
                    if (folder == null) {
                        Log.info("CloudProvider", "Uploading: No folder for file " + info.getLocalFileName()
                                + " with folderId=" + info.getFolderId());
                    } else {
                        mCursor.appendRow();
                        mCursor.setValue(mCursor.getColumnIndexOrThrow("content_id"), info.getLocalId());
                        mCursor.setValue(mCursor.getColumnIndexOrThrow("content_type"), uploadingFlag);
                        mCursor.setValue(mCursor.getColumnIndexOrThrow("source_id"), info.getUploadId());
                        mCursor.setValue(mCursor.getColumnIndexOrThrow("parent_id"), info.getFolderId());
                        mCursor.setValue(mCursor.getColumnIndexOrThrow("size"), info.getSize());
                        mCursor.setValue(mCursor.getColumnIndexOrThrow("status"), "normal");
                        mCursor.setValue(mCursor.getColumnIndexOrThrow("download_status"), info.getStatus().ordinal());
                        mCursor.setValue(mCursor.getColumnIndexOrThrow("download_current_bytes"), info.getProgress());
                        // The row's path is the folder's path joined with the folder's own name,
                        // so it names the folder the file goes into.
                        mCursor.setValue(mCursor.getColumnIndexOrThrow("path"), folder.getPath() + "/" + folder.getName());
                        mCursor.setValue(mCursor.getColumnIndexOrThrow("owner_id"), folder.getOwnerId());
                        mCursor.setValue(mCursor.getColumnIndexOrThrow("name"), info.getName());
                        // Prefixes keep file and folder ids apart in one cursor. For example,
                        // upload local id 7 gives "file-7" and folder local id 7 gives "folder-7".
                        mCursor.setValue(mCursor.getColumnIndexOrThrow("_id"), "file-" + info.getLocalId());
                        mCursor.setValue(mCursor.getColumnIndexOrThrow("uploading"), uploadingFlag);
                        foldersMap.put(folder.getSourceId(), folder);
                    }
                }
                // Adds one folder row for each distinct folder that received at least one upload
                // row, with content_type 0.
                for (CloudItem folder : foldersMap.values()) {
                    mCursor.appendRow();
                    mCursor.setValue(mCursor.getColumnIndexOrThrow("content_id"), folder.localId);
                    mCursor.setValue(mCursor.getColumnIndexOrThrow("content_type"), 0);
                    mCursor.setValue(mCursor.getColumnIndexOrThrow("source_id"), folder.getSourceId());
                    mCursor.setValue(mCursor.getColumnIndexOrThrow("parent_id"), folder.getParentId());
                    mCursor.setValue(mCursor.getColumnIndexOrThrow("folder_num_children_and_files"), folder.getNumChildren());
                    mCursor.setValue(mCursor.getColumnIndexOrThrow("mime_type"), "inode/directory");
                    mCursor.setValue(mCursor.getColumnIndexOrThrow("status"), "normal");
                    mCursor.setValue(mCursor.getColumnIndexOrThrow("path"), folder.getPath());
                    mCursor.setValue(mCursor.getColumnIndexOrThrow("owner_id"), folder.getOwnerId());
                    mCursor.setValue(mCursor.getColumnIndexOrThrow("name"), folder.getName());
                    mCursor.setValue(mCursor.getColumnIndexOrThrow("_id"), "folder-" + folder.localId);
                    mCursor.setValue(mCursor.getColumnIndexOrThrow("uploading"), uploadingFlag);
                }
                cursor.setNotificationUri(PackageUtils.getContentResolver(), CloudContract.Uploads.getUploadsUri());
                // Attaches the upload map built by buildUploadInfoMap, keyed by registered local
                // path.
                cursor.setAdditionalObj("add_upload_info", buildUploadInfoMap(uploads));
                return cursor;
            }
            case 17:
                return null;
            case 18:
            case 19:
                return buildCloudFolderCursor();
            case 41: {
                // The current user's row comes first with invited_user 0, then users who have a
                // permission on the item with invited_user 1. Emails match ignoring case.
                // selectionArgs must hold two values in order: the user id, then the item's
                // source_id.
                final Cursor c = getDatabaseHelper().getReadableDatabase()
                        .rawQuery("SELECT *, 0 as invited_user FROM users WHERE user_id=? UNION ALL SELECT users.*, 1 as invited_user FROM users INNER JOIN permissions ON (users.user_id=permissions.user_id OR LOWER(users.email)=LOWER(permissions.user_id)) WHERE source_id=? ORDER BY invited_user, email",
                                selectionArgs);
                if (c != null && getBooleanParam(uri, "is_cursor_loader", false)) {
                    c.setNotificationUri(PackageUtils.getContentResolver(), CloudContract.Users.getUsersUri());
                }
                return c;
            }
            case 42: {
                final String path = uri.getQueryParameter("path");
                final ContentsCursor contentsCursor;
                // path=ext_storage lists the mounted storage roots themselves. Any other path is
                // listed by SandboxUtils, limited to office MIME types and reader extensions.
                if ("ext_storage".equals(path)) {
                    final int defaultFlags = LocalFileUtils.DEFAULT_FLAGS;
                    contentsCursor = buildFileCursor(StorageUtils.getMountedStorageDirs(), null, false);
                } else {
                    // folder_content_type is read with getBooleanParam here, while
                    // queryFolderCursor parses it with FolderContentType.fromString.
                    final boolean isFoldersOnly = getBooleanParam(uri, "folder_content_type", false);
                    final String[] mimeTypes = FileTypes.getOfficeMimeTypes();
                    final String[] extensions = FileTypes.getReaderExtensions();
                    final boolean skipID3 = uri.getBooleanQueryParameter("skip_id3_tags", false);
                    final File[] filesList = SandboxUtils.listFilteredFiles(
                            path,
                            isFoldersOnly ? CloudContract.FolderContentType.FOLDERS_ONLY : CloudContract.FolderContentType.ALL,
                            mimeTypes,
                            extensions);
                    // Sorting is skipped when listing gives null, and buildFileCursor then builds
                    // an empty cursor.
                    if (filesList != null) {
                        Arrays.sort(filesList, FileNameComparator.INSTANCE);
                    }
                    contentsCursor = buildFileCursor(filesList, path, skipID3);
                }
                return contentsCursor;
            }
            case 43: {
                final String deviceContentType = uri.getQueryParameter("type");
                CursorWrapperEx objectToConcat = null;
                // type=avatar lists images of jpeg, png or gif type smaller than 3145728 bytes (3
                // MiB), in reverse item order. type=camera lists camera content. Any other or
                // absent type falls back to all media items below.
                if (!TextUtils.isEmpty(deviceContentType)) {
                    switch (deviceContentType) {
                        case "avatar":
                            final ArrayList<MediaStoreUtils.MediaItem> uploadAvatarsList = MediaStoreUtils.queryMediaItems(1,
                                    "(mime_type = 'image/jpeg' OR mime_type = 'image/png' OR mime_type = 'image/gif') AND _size < 3145728",
                                    null);
                            Collections.sort(uploadAvatarsList, ReverseItemComparator.INSTANCE);
                            objectToConcat = buildUploadCursor(uploadAvatarsList);
                            break;
                        case "camera":
                            final String folderCameraId = uri.getQueryParameter("camera_folder_id");
                            // With a camera folder id, the contents of that cloud folder are
                            // queried, restricted to image and video files, then converted through
                            // CursorItemsCallable.
                            if (!TextUtils.isEmpty(folderCameraId)) {
                                final Uri cameraUri = CloudContract.FolderUris.getFolderContentsUri(folderCameraId).buildUpon()
                                        .appendQueryParameter("files_mime_type", "image/*;video/*")
                                        .appendQueryParameter("folder_content_type", String.valueOf(CloudContract.FolderContentType.FILES_ONLY.ordinal()))
                                        .build();
                                final ContentsCursor contentCursor = queryFolderCursor(cameraUri, null, null, null);
                                try {
                                    objectToConcat = (CursorWrapperEx) PackageUtils.trace("CameraProvider.getCameraContent(Cursor)",
                                            new CursorItemsCallable(contentCursor));

                                } finally {
                                    // The folder cursor is closed after conversion, so the
                                    // converted cursor must not depend on it staying open.
                                    contentCursor.close();
                                }

                            } else {
                                objectToConcat = (CursorWrapperEx) PackageUtils.trace("CameraProvider.getCameraContent()",
                                        ItemsCallable.INSTANCE);
                            }
                            break;
                    }
                }
                // Covers an absent or unknown type, and any callable that returned null.
                if (objectToConcat == null) {
                    objectToConcat = buildUploadCursor(MediaStoreUtils.queryAllMediaItems());
                }
                if (getBooleanParam(uri, "is_cursor_loader", false)) {
                    objectToConcat.setNotificationUri(PackageUtils.getContentResolver(), uri);
                }
                final CloudContract.UploadItems uploadInfoMap = getUploadInfoMap();
                // A ContentsCursor wrapper is added only when there are incomplete uploads to
                // attach.
                if (uploadInfoMap != null && uploadInfoMap.size() > 0) {
                    final CursorWrapperEx cCursor = new ContentsCursor(objectToConcat);
                    cCursor.setAdditionalObj("add_upload_info", uploadInfoMap);
                    objectToConcat = cCursor;
                }
                return objectToConcat;
            }
            default:
                break;
        }

        // Generic path: the code picks a table or view and optional WHERE fragments, then runs one
        // builder query with the limit clause.
        final SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        boolean needsExtData = false;
        boolean fromSearch = false;
        switch (match) {
            case 1:
                builder.setTables("files");
                break;
            case 2:
                builder.setTables("files");
                // Long.parseLong keeps a non-numeric segment out of the SQL by throwing
                // NumberFormatException.
                builder.appendWhere("_id=" + Long.parseLong(uri.getPathSegments().get(1)));
                break;
            case 3:
                builder.setTables("folders");
                break;
            case 4:
                builder.setTables("folders");
                builder.appendWhere("_id=" + Long.parseLong(uri.getPathSegments().get(1)));
                break;
            case 39:
                builder.setTables("contents");
                // Code 39 selects a single file, with content_type 1, from the contents view by
                // source_id at path index 1.
                builder.appendWhere("content_type=1 AND source_id=" + quoteString(uri.getPathSegments().get(1)));
                break;
            case 40:
                builder.setTables("mem.contents");
                builder.appendWhere("source_id=" + quoteString(uri.getPathSegments().get(1)));
                break;
            case 45:
            case 46:
                builder.setTables("mem.owners");
                break;
            case 48:
                builder.setTables("positions");
                break;
            case 49:
                builder.setTables("positions");
                builder.appendWhere("source_id=" + quoteString(uri.getPathSegments().get(1)));
                break;
            case 11: {
                builder.setTables("trash_contents");
                final String mimeTypeParam = uri.getQueryParameter("files_mime_type");
                final String[] globalMimeTypes = FileTypes.DOC_EXTENSIONS;
                final String[] mimeTypes = !TextUtils.isEmpty(mimeTypeParam) ? TextUtils.split(mimeTypeParam, ";") : new String[0];
                final String extensionParam = uri.getQueryParameter("files_ext");
                final String fileSelection = buildFileSelection(mimeTypes,
                        !TextUtils.isEmpty(extensionParam) ? TextUtils.split(extensionParam, ";") : new String[0]);
                if (!TextUtils.isEmpty(fileSelection)) {
                    builder.appendWhere(fileSelection);
                }
                break;
            }
            case 12:
                builder.setTables("shares");
                break;
            case 13:
                builder.setTables("shares");
                builder.appendWhere("_id=" + Long.parseLong(uri.getPathSegments().get(1)));
                break;
            case 14:
                builder.setTables("notifications");
                if (TextUtils.isEmpty(sortOrder)) {
                    // Notifications default to newest first when the caller gives no sort order.
                    sortOrder = "created DESC";
                }
                break;
            case 15:
                builder.setTables("notifications");
                builder.appendWhere("_id=" + ContentUris.parseId(uri));
                break;
            case 21:
            case 22:
                builder.setTables("permissions");
                break;
            case 23:
            case 24:
                builder.setTables("users");
                break;
            case 25: {
                builder.setTables("mem.search");
                final String category = uri.getQueryParameter("global_files_category");
                final String searchQuery = uri.getQueryParameter("global_files_query");
                final String requestUuid = uri.getQueryParameter("global_files_request_uuid");
                int categoryValue;
                boolean isFirstCondition;
                // Integer.valueOf throws on non-numeric text. A negative category counts as
                // absent. appendWhere concatenates fragments, so " AND " is added only after an
                // earlier condition. For example, category 2, a uuid and query cat give
                // global_category=2 AND global_request_uuid IS NOT NULL AND global_query='cat'.
                if (!TextUtils.isEmpty(category) && (categoryValue = Integer.valueOf(category)) >= 0) {
                    builder.appendWhere("global_category=" + categoryValue);
                    isFirstCondition = false;
                } else {
                    isFirstCondition = true;
                }
                if (requestUuid != null) {
                    if (!isFirstCondition) {
                        builder.appendWhere(" AND ");
                    }
                    builder.appendWhere("global_request_uuid IS NOT NULL");
                    isFirstCondition = false;
                }
                if (searchQuery != null) {
                    if (!isFirstCondition) {
                        builder.appendWhere(" AND ");
                    }
                    builder.appendWhere("global_query=");
                    builder.appendWhereEscapeString(searchQuery);
                }
                // Search codes ask for a ContentsCursor wrapper, and fromSearch changes how
                // attachAdditionalData gathers ids.
                needsExtData = true;
                fromSearch = true;
                break;
            }
            case 26:
                builder.setTables("mem.search");
                builder.appendWhere("_id=" + Long.parseLong(uri.getPathSegments().get(1)));
                needsExtData = true;
                fromSearch = true;
                break;
            case 27: {
                builder.setTables("mem.contents");
                final String searchCategory = uri.getPathSegments().get(1);
                final String searchQuery = uri.getQueryParameter("global_files_query");
                final String requestUuid = uri.getQueryParameter("global_files_request_uuid");
                // Unlike code 25, the category here comes from path index 1 and is required: empty
                // or negative values throw.
                if (TextUtils.isEmpty(searchCategory)) {
                    throw new IllegalArgumentException("searchCategory absent in URI " + uri);
                }
                final int categoryValue = Integer.valueOf(searchCategory);
                if (categoryValue < 0) {
                    throw new IllegalArgumentException("Wrong search category: " + categoryValue);
                }
                builder.appendWhere("global_category=" + categoryValue);
                if (requestUuid != null) {
                    builder.appendWhere(" AND ");
                    builder.appendWhere("global_request_uuid IS NOT NULL");
                }
                if (searchQuery != null) {
                    builder.appendWhere(" AND ");
                    builder.appendWhere("global_query=");
                    builder.appendWhereEscapeString(searchQuery);
                }
                needsExtData = true;
                fromSearch = true;
                break;
            }
            case 28:
            case 29:
                builder.setTables("history");
                break;
            case 30:
                builder.setTables("history_view");
                break;
            case 32:
                builder.setTables("trash_files");
                break;
            case 33:
                builder.setTables("trash_folders");
                break;
            case 34:
                builder.setTables("trash_files");
                // Single trash entries use path index 2 as source_id, matching the delete and
                // update branches.
                builder.appendWhere("source_id=" + quoteString(uri.getPathSegments().get(2)));
                break;
            case 35:
                builder.setTables("trash_folders");
                builder.appendWhere("source_id=" + quoteString(uri.getPathSegments().get(2)));
                break;
            case 36:
                builder.setTables("history_grouped");
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        // Null when no limit parameter is given, which SQLiteQueryBuilder treats as no LIMIT.
        final String limitClause = getLimitClause(uri);
        Cursor c = builder.query(getDatabaseHelper().getReadableDatabase(), projection, selection, selectionArgs,
                null, null, sortOrder, limitClause);

        boolean queryFailed = false;
        if (c != null) {
            try {
                // Forces the query to run so that errors surface here
                c.getCount();
            } catch (Exception e) {
                Log.error("CloudProvider", e.getMessage(), e);
                GoogleAnalyticsUtils.getInstance().trackThrowable(e);
                c.close();
                c = null;
                queryFailed = true;
            }
            // Notification URIs are set only for cursor loaders, so other callers do not watch for
            // changes.
            if (!queryFailed && getBooleanParam(uri, "is_cursor_loader", false)) {
                c.setNotificationUri(PackageUtils.getContentResolver(), uri);
            }
        }
        if (!queryFailed) {
            final String uriString = uri.toString();
            final String message = String.format("%s; Rows: %d",
                    !TextUtils.isEmpty(selection) ?
                            String.format("%s [%s %s]", uriString, selection,
                                    selectionArgs != null ? Arrays.toString(selectionArgs) : "") :
                            uriString,
                    c != null ? c.getCount() : 0);
            // A query run on the main thread is logged as a warning, otherwise at debug level. The
            // row count comes from the same cursor.
            if (PackageUtils.isUIThread()) {
                Log.warn("CloudProvider.query", "[UI thread] " + message);
            } else {
                Log.debug("CloudProvider.query", message);
            }
        }

        // Search results are always wrapped, but the extra maps are attached only for cursor
        // loaders. With fromSearch true, parent folders are not collected and linked files are
        // looked up by each row's own source id.
        if (needsExtData && c != null) {
            final ContentsCursor extCursor = new ContentsCursor(c);
            if (getBooleanParam(uri, "is_cursor_loader", false)) {
                attachAdditionalData(extCursor, fromSearch, true, false, true);
            }
            return extCursor;
        }

        return c;
    }

    /**
     * Uploads are keyed by the path SandboxUtils registers for their local file. Uploads with an
     * empty registered path are skipped, and a later upload with the same path replaces an earlier
     * one.
     */
    private CloudContract.UploadItems buildUploadInfoMap(List<UploadInfo> uploads) {
        CloudContract.UploadItems uploadInfoMap = new CloudContract.UploadItems(uploads.size());
        for (UploadInfo upload : uploads) {
            String path = SandboxUtils.registerPath(upload.getLocalFileName());
            if (!TextUtils.isEmpty(path)) {
                uploadInfoMap.put(path, new CloudContract.UploadItem(upload));
            }
        }
        return uploadInfoMap;
    }

    private ContentsCursor buildCloudFolderCursor() {
        final List<DownloadTask> tasks = DownloadManagerWrapper.getInstance().getActiveDownloads();
        // Keys downloads by source id. When two tasks share an id, the later task replaces the
        // earlier.
        final HashMap<String, DownloadTask> tasksMap = new HashMap<>(tasks.size());
        for (DownloadTask task : tasks) {
            tasksMap.put(task.getSourceId(), task);
        }

        // Loads the downloading files sorted by parent_id then name, so their rows come out
        // grouped by folder.
        final CloudFile[] files = FileProcessor.queryFiles(ArrayUtils.toTypedArray(tasksMap.keySet(), String.class), false,
                TextUtils.join(",", new String[] {"parent_id", "name"}));
        final ContentsCursor cursor = ContentsCursor.createEmptyCursor(files.length + 1);
        final MemoryCursor mCursor = cursor.getMutableCursor();
        final HashSet<String> parentFolderIds = new HashSet<>();
        for (CloudFile file : files) {
            final String fileParentId = file.getParentId();
            // ignoring root folder id
            if (TextUtils.isEmpty(fileParentId)) continue;
            parentFolderIds.add(fileParentId);

            mCursor.appendRow();
            mCursor.setValue(mCursor.getColumnIndexOrThrow("content_id"), file.localId);
            mCursor.setValue(mCursor.getColumnIndexOrThrow("content_type"), 1);
            mCursor.setValue(mCursor.getColumnIndexOrThrow("source_id"), file.getSourceId());
            mCursor.setValue(mCursor.getColumnIndexOrThrow("parent_id"), fileParentId);
            mCursor.setValue(mCursor.getColumnIndexOrThrow("size"), file.getSize());
            mCursor.setValue(mCursor.getColumnIndexOrThrow("mime_type"), file.getMimeType());
            mCursor.setValue(mCursor.getColumnIndexOrThrow("small_thumbnail_data"), file.getThumbnail());
            mCursor.setValue(mCursor.getColumnIndexOrThrow("virus_scan_result"), file.getVirusScanResult());
            mCursor.setValue(mCursor.getColumnIndexOrThrow("status"), file.getStatus());
            mCursor.setValue(mCursor.getColumnIndexOrThrow("download_status"), 1);
            mCursor.setValue(mCursor.getColumnIndexOrThrow("path"), file.getPath());
            mCursor.setValue(mCursor.getColumnIndexOrThrow("owner_id"), file.getOwnerId());
            mCursor.setValue(mCursor.getColumnIndexOrThrow("name"), file.getName());
            mCursor.setValue(mCursor.getColumnIndexOrThrow("_id"), "file-" + file.localId);
            mCursor.setValue(mCursor.getColumnIndexOrThrow("synchronized"), 2);
        }
        // One row per distinct parent folder is added after all file rows. Folders missing from
        // the repository are logged and skipped.
        for (String folderId : parentFolderIds) {
            final CloudItem folder = CloudItemRepository.getItemBySourceId(folderId, false);
            if (folder == null) {
                Log.warn("CloudProvider", "CloudFolder with id=" + folderId + " is null");
                continue;
            }
            mCursor.appendRow();
            mCursor.setValue(mCursor.getColumnIndexOrThrow("content_id"), folder.localId);
            mCursor.setValue(mCursor.getColumnIndexOrThrow("content_type"), 0);
            mCursor.setValue(mCursor.getColumnIndexOrThrow("source_id"), folder.getSourceId());
            mCursor.setValue(mCursor.getColumnIndexOrThrow("parent_id"), folder.getParentId());
            mCursor.setValue(mCursor.getColumnIndexOrThrow("folder_num_children_and_files"), folder.getNumChildren());
            mCursor.setValue(mCursor.getColumnIndexOrThrow("mime_type"), "inode/directory");
            mCursor.setValue(mCursor.getColumnIndexOrThrow("status"), "normal");
            mCursor.setValue(mCursor.getColumnIndexOrThrow("path"), folder.getPath());
            mCursor.setValue(mCursor.getColumnIndexOrThrow("owner_id"), folder.getOwnerId());
            mCursor.setValue(mCursor.getColumnIndexOrThrow("name"), folder.getName());
            mCursor.setValue(mCursor.getColumnIndexOrThrow("_id"), "folder-" + folder.localId);
            mCursor.setValue(mCursor.getColumnIndexOrThrow("synchronized"), 2);
        }
        // Notification is tied to the downloads URI so that download changes can refresh this
        // cursor.
        cursor.setNotificationUri(PackageUtils.getContentResolver(), CloudContract.Downloads.getDownloadsUri());
        return cursor;
    }

    private ContentsCursor buildUploadCursor(List<MediaStoreUtils.MediaItem> mediaItems) {
        final ContentsCursor cursor = ContentsCursor.createEmptyCursor(mediaItems.size());
        final MemoryCursor mCursor = cursor.getMutableCursor();
        // Each media item becomes one row via ContentsCursor.fillMediaRow, in the list's order.
        for (MediaStoreUtils.MediaItem item : mediaItems) {
            ContentsCursor.fillMediaRow(mCursor, item);
        }
        return cursor;
    }

    private ContentsCursor buildFileCursor(File[] files, String rootPath, boolean skipID3) {
        // A null array gives an empty cursor, which still gets its notification URI below.
        int size = files != null ? files.length : 0;
        final ContentsCursor cursor = ContentsCursor.createEmptyCursor(size);
        final MemoryCursor mCursor = cursor.getMutableCursor();
        if (files != null) {
            for (File f : files) {
                mCursor.appendRow();
                // The source id and parent id are cache keys derived from the file and its parent
                // directory, so local rows can be matched up the same way cloud rows are.
                final String sourceId = SandboxUtils.toCacheKey(f);
                final boolean isDirectory = f.isDirectory();
                final String fileMimeType = MimeUtils.getFileMimeType(f);
                MediaUtils.MediaInfo mInfo = null;
                // Audio tags are read only for audio MIME types and only when skip_id3_tags is not
                // set, because reading them opens the file.
                if (!skipID3 && MimeUtils.isAudio(fileMimeType)) {
                    mInfo = MediaUtils.readInfo(f);
                }

                // content_id and _id both take mCursor.getCount() as read after the row is
                // appended, so each row's id follows its order in the array.
                mCursor.setValue(mCursor.getColumnIndexOrThrow("content_id"), mCursor.getCount());
                mCursor.setValue(mCursor.getColumnIndexOrThrow("content_type"), isDirectory ? 0 : 1);
                mCursor.setValue(mCursor.getColumnIndexOrThrow("source_id"), sourceId);
                final String parentId = f.getParentFile() != null ? SandboxUtils.toCacheKey(f.getParentFile()) : null;
                mCursor.setValue(mCursor.getColumnIndexOrThrow("parent_id"), parentId);
                mCursor.setValue(mCursor.getColumnIndexOrThrow("folder_num_children_and_files"),
                        isDirectory ? LocalFileUtils.getChildrenCount(f, false) : 0);
                mCursor.setValue(mCursor.getColumnIndexOrThrow("size"), isDirectory ? 0L : f.length());
                mCursor.setValue(mCursor.getColumnIndexOrThrow("mime_type"), fileMimeType);
                mCursor.setValue(mCursor.getColumnIndexOrThrow("access"), "private");
                mCursor.setValue(mCursor.getColumnIndexOrThrow("status"), "normal");
                mCursor.setValue(mCursor.getColumnIndexOrThrow("path"), f.getPath());
                mCursor.setValue(mCursor.getColumnIndexOrThrow("name"), f.getName());
                // user_permissions is write for writable files, read for files that are only
                // readable, and null otherwise.
                final String permissions = f.canWrite() ? "write" : (f.canRead() ? "read" : null);
                mCursor.setValue(mCursor.getColumnIndexOrThrow("user_permissions"), permissions);

                final int localId = mCursor.getCount();
                mCursor.setValue(mCursor.getColumnIndexOrThrow("_id"), localId);
                mCursor.setValue(mCursor.getColumnIndexOrThrow("id3_title"),
                        mInfo != null ? mInfo.title : null);
                mCursor.setValue(mCursor.getColumnIndexOrThrow("artist"),
                        mInfo != null ? mInfo.artist : null);
                mCursor.setValue(mCursor.getColumnIndexOrThrow("album"),
                        mInfo != null ? mInfo.album : null);
                // The full audio info is also stored as Gson JSON so consumers can read more than
                // title, artist and album.
                mCursor.setValue(mCursor.getColumnIndexOrThrow("id3_info"),
                        mInfo != null ? ConvertUtils.getGson().toJson(mInfo) : null);

                mCursor.setValue(mCursor.getColumnIndexOrThrow("modified"), f.lastModified());
            }
        }
        // Notification uses the local-folders URI for rootPath, which is null for the
        // storage-roots listing.
        cursor.setNotificationUri(PackageUtils.getContentResolver(), CloudContract.FolderUris.getLocalFoldersUri(rootPath));
        return cursor;
    }

    /**
     * Gathers parent, owner and linked source ids in one pass over the cursor, then runs one batch
     * lookup per enabled map and attaches each result under its fixed key. The cursor is left
     * positioned after its last row.
     */
    private static void attachAdditionalData(
            ContentsCursor contentCursor,
            boolean fromSearch,
            boolean loadUserData,
            boolean isSharedFolder,
            boolean loadLinkedFiles) {

        final HashSet<String> parentIds = new HashSet<String>(64);
        final HashSet<String> ownersIds = new HashSet<String>(64);
        final HashSet<String> sourceIds = new HashSet<String>(64);

        if (contentCursor.moveToFirst()) {
            do {
                // Parent folders are collected only outside search, so for search results the
                // folder map is built from an empty id list.
                if (loadUserData && !fromSearch) {
                    final String parentId = contentCursor.getParentId();
                    if (!TextUtils.isEmpty(parentId)) {
                        parentIds.add(parentId);
                    }
                }

                if (isSharedFolder) {
                    final String ownerId = contentCursor.getOwnerId();
                    if (!TextUtils.isEmpty(ownerId)) {
                        ownersIds.add(ownerId);
                    }
                }
                if (loadLinkedFiles && contentCursor.isFile()) {
                    // Search rows are looked up by their own source id, and folder rows by the
                    // source id they link to.
                    final String sourceId = fromSearch ? contentCursor.getSourceId() : contentCursor.getLinkSourceId();
                    if (!TextUtils.isEmpty(sourceId)) {
                        sourceIds.add(sourceId);
                    }
                }
            } while (contentCursor.moveToNext());
        }

        if (loadUserData) {
            final CloudItem[] folders = CloudItemRepository.getItemsBySourceIds(ArrayUtils.toTypedArray(parentIds, String.class));
            contentCursor.setAdditionalObj("CLOUD_FOLDERS_MAP", new SourceItemMap<CloudItem>(folders));
        }

        if (isSharedFolder) {
            final String[] ids = ArrayUtils.toTypedArray(ownersIds, String.class);
            // Owner ids become a quoted IN list, e.g. user_id in ('a','b'), and the query goes
            // back through the content resolver to the users URI.
            final String selection = "user_id in (" + joinQuoted(ids) + ")";
            final CloudUser[] users;
            final ContentResolver resolver = PackageUtils.getContentResolver();
            final Uri uri = CloudContract.Users.getUsersUri();
            final String sortOrder = UserQueries.UserSelection.fakeEmailSelection;
            final Cursor cursor = resolver.query(uri, null, selection, null, null);
            if (cursor != null) {
                final CursorWrapperEx extCursor = new CursorWrapperEx(cursor);
                try {
                    if (cursor.moveToFirst()) {
                        // The array is sized from the cursor count and filled in cursor order, one
                        // user per row.
                        users = new CloudUser[cursor.getCount()];
                        int i = 0;
                        do {
                            users[i++] = UserQueries.fromCursor(extCursor);
                        } while (cursor.moveToNext());
                    } else {
                        users = new CloudUser[0];
                    }
                } finally {
                    // The users cursor is closed even if building a user throws.
                    cursor.close();
                }

            } else {
                users = new CloudUser[0];
            }
            contentCursor.setAdditionalObj("CLOUD_USERS_MAP",
                    new SourceItemMap<CloudUser>(users));
        }

        if (loadLinkedFiles) {
            final CloudFile[] files = FileProcessor.findByLinkSourceIds(ArrayUtils.toTypedArray(sourceIds, String.class));
            contentCursor.setAdditionalObj("CLOUD_FILES_MAP",
                    new SourceItemMap<CloudFile>(files));
            // Linked files are also indexed by their source link, and files without one are left
            // out.
            final SourceItemMap<CloudFile> linkedFilesMap = new SourceItemMap<>(files.length);
            for (CloudFile loadedFile : files) {
                if (!TextUtils.isEmpty(loadedFile.getSourceLink())) {
                    linkedFilesMap.put(loadedFile.getSourceLink(), loadedFile);
                }
            }
            contentCursor.setAdditionalObj("LINKED_FILES_MAP", linkedFilesMap);
        }
    }

    /**
     * Builds the SQLite LIMIT text. For example, limit=20 with offset=40 gives "40,20", meaning
     * skip 40 rows and return 20. Parsing through Long trims the text and throws
     * NumberFormatException on anything non-numeric. An offset without a limit is ignored.
     */
    private String getLimitClause(Uri uri) {
        String limit = uri.getQueryParameter("limit");
        if (!TextUtils.isEmpty(limit)) {
            limit = String.valueOf(Long.parseLong(limit.trim()));
            final String offset = uri.getQueryParameter("offset");
            if (!TextUtils.isEmpty(offset)) {
                limit = Long.parseLong(offset.trim()) + "," + limit;
            }
        }
        return limit;
    }

    private static String buildContentSelection(String[] mimeTypes, boolean useOrForFolders) {
        StringBuilder builder = new StringBuilder(1024);
        String mimeTypeSelection = buildMimeTypeSelection(mimeTypes);
        if (!TextUtils.isEmpty(mimeTypeSelection)) {
            if (useOrForFolders) {
                appendAll(builder, "((", "content_type", "=", String.valueOf(DEFAULT_TYPE_NONE), ")", " OR ");
            }
            appendAll(builder, "(", "content_type", "=", String.valueOf(1), " AND (", mimeTypeSelection, "))");
            if (useOrForFolders) {
                appendAll(builder, ")");
            }
        }
        return builder.toString();
    }

    public static String buildMimeTypeSelection(String[] mimeTypes) {
        String mimeTypeSelection = null;
        if (mimeTypes != null && mimeTypes.length != 0) {
            StringBuilder builder = new StringBuilder(mimeTypes.length * 20);
            for (String mimeType : mimeTypes) {
                if (builder.length() > 0) {
                    appendAll(builder, " OR ");
                } else {
                    appendAll(builder, "(");
                }
                if (mimeType.contains("*")) {
                    appendAll(builder, "mime_type", " LIKE ", quoteString(mimeType.replace("*", "%")));
                } else {
                    appendAll(builder, "mime_type", " = ", quoteString(mimeType));
                }
            }
            appendAll(builder, ")");
            mimeTypeSelection = builder.toString();
        }
        return mimeTypeSelection;
    }

    public static String buildFileSelection(String[] mimeTypes, String[] extensions) {
        String mimeTypeSelection = buildContentSelection(mimeTypes, false);
        String extensionSelection = null;
        if (extensions != null && extensions.length != 0) {
            StringBuilder builder = new StringBuilder(1024);
            for (String extension : extensions) {
                if (builder.length() > 0) {
                    appendAll(builder, " OR ");
                }
                appendAll(builder, "(", "name", " LIKE ", quoteString("%." + extension), ")");
            }
            extensionSelection = builder.toString();
        }
        StringBuilder builder = new StringBuilder(1024);
        if (!TextUtils.isEmpty(extensionSelection)) {
            String prefix = TextUtils.isEmpty(mimeTypeSelection) ? "(" : " OR (";
            extensionSelection = prefix + extensionSelection + (!TextUtils.isEmpty(mimeTypeSelection) ? ")))" : ")");
        }
        if (!TextUtils.isEmpty(extensionSelection) && !TextUtils.isEmpty(mimeTypeSelection)) {
            // Drops the two closing parentheses of the MIME clause; the extension clause above
            // ends with three closing ones, which closes the MIME clause again after the OR.
            mimeTypeSelection = mimeTypeSelection.substring(0, mimeTypeSelection.length() - 2);
        }
        if (!TextUtils.isEmpty(mimeTypeSelection)) {
            builder.append(mimeTypeSelection);
        }
        if (!TextUtils.isEmpty(extensionSelection)) {
            builder.append(extensionSelection);
        }
        return builder.toString();
    }

    /**
     * Alias of quoteString.
     */
    public static String escape(String str) {
        return quoteString(str);
    }

    /**
     * Alias of quoteString.
     */
    public static String escapeSqlString(String str) {
        return quoteString(str);
    }

    /**
     * Alias of joinQuoted, which wraps values in quotes without doubling quotes inside them.
     */
    public static String joinEscaped(String[] values) {
        return joinQuoted(values);
    }

    /**
     * Alias of joinQuoted, producing the comma-separated body of an IN list without the
     * parentheses.
     */
    public static String toInClause(String[] values) {
        return joinQuoted(values);
    }

    /**
     * Builds an SQL string literal by doubling embedded single quotes; for example, O'Neil becomes
     * 'O''Neil'. A null argument throws NullPointerException.
     */
    public static String quoteString(String str) {
        return "'" + str.replace("'", "''") + "'";
    }

    private CloudContract.UploadItems getUploadInfoMap() {
        // Returns null when PackageUtils' reader check is true. Callers test for null and then
        // attach no upload map.
        if (!PackageUtils.is4sharedReader()) {
            return buildUploadInfoMap(Api.getInstance().getUploads(UploadInfo.INCOMPLETE_STATUSES, null));
        }
        return null;
    }

    /**
     * Adds the pending state for a non-sync edit, checked in this order: copy_to gives
     * STATE_COPYING, move_to gives STATE_MOVING (both keep the target in state_extra), a status
     * key gives a trash or restore state, and otherwise STATE_PUTTING. Sync-adapter values pass
     * through unchanged. The input object is edited in place and returned, and callers rely on the
     * in-place edit.
     */
    private ContentValues applyStateValues(
            final Uri uri,
            final ContentValues inputContentValues,
            boolean callerIsSyncAdapter) {
        ContentValues newContentValues = inputContentValues;
        if (!callerIsSyncAdapter) {
            final String copyToParam = uri.getQueryParameter("copy_to");
            final String moveToParam = uri.getQueryParameter("move_to");
            if (!TextUtils.isEmpty(copyToParam)) {
                // Copying item to another folder
                newContentValues.put("state", CloudContract.StateValues.STATE_COPYING.getValue());
                newContentValues.put("state_extra", copyToParam);
            } else if (!TextUtils.isEmpty(moveToParam)) {
                // Moving item to another folder
                newContentValues.put("state", CloudContract.StateValues.STATE_MOVING.getValue());
                newContentValues.put("state_extra", moveToParam);
            } else if (newContentValues.containsKey("status")) {
                // Deleting item or restoring it from Trash
                newContentValues.put("state",
                        (newContentValues.getAsString("status").equals("trashed")
                                ? CloudContract.StateValues.STATE_MOVING_TO_TRASH
                                : CloudContract.StateValues.STATE_RESTORING_FROM_TRASH).getValue());
                // The status key is removed, so the state change is recorded in place of writing
                // status directly. For example, status "normal" becomes STATE_RESTORING_FROM_TRASH
                // with no status column written.
                newContentValues.remove("status");
            } else if (!newContentValues.containsKey("download_status")
                    && !newContentValues.containsKey("download_total_bytes")
                    && !newContentValues.containsKey("download_current_bytes")
                    && !newContentValues.containsKey("download_visibility")
                    && !newContentValues.containsKey("download_scanned")
                    && !newContentValues.containsKey("download_control")
                    && !newContentValues.containsKey("download_status_mask")
                    && !newContentValues.containsKey("download_manager_id")
                    && !newContentValues.containsKey("view_type")
                    && !newContentValues.containsKey("large_thumbnail_data")
                    && !newContentValues.containsKey("medium_thumbnail_data")
                    && !newContentValues.containsKey("small_thumbnail_data")) {
                // Any other change
                newContentValues.put("state", CloudContract.StateValues.STATE_PUTTING.getValue());
            }
        }
        return newContentValues;
    }

    private ContentsCursor queryFolderCursor(Uri uri, String selection, String[] selectionArgs, String sortOrder) {
        String parentId = uri.getPathSegments().get(1);
        // folder_content_type is parsed with FolderContentType.fromString. no_locals is true only
        // for "true" in any case, because Boolean.valueOf rejects values like 1.
        CloudContract.FolderContentType type = CloudContract.FolderContentType.fromString(uri.getQueryParameter("folder_content_type"));
        boolean withoutLocalFiles = Boolean.valueOf(uri.getQueryParameter("no_locals"));
        String mimeTypeParam = uri.getQueryParameter("files_mime_type");
        String[] globalMimeTypes = FileTypes.DOC_EXTENSIONS;
        String[] mimeTypes = !TextUtils.isEmpty(mimeTypeParam) ? TextUtils.split(mimeTypeParam, ";") : new String[0];
        boolean withParent = getBooleanParam(uri, "with_parent", false);
        Cursor contentCursor = buildFolderQuery(uri, parentId, type, mimeTypes, withoutLocalFiles, selection, selectionArgs, sortOrder, withParent);
        CloudContract.UploadItems uploadInfoMap = getUploadInfoMap();
        // The parent is looked up by the raw path id, before buildFolderQuery's root-id
        // substitution. Its media status is refreshed before it is attached.
        CloudItem currentParent = CloudItemRepository.getItemBySourceId(parentId, false);
        if (currentParent != null) {
            CloudItemRepository.updateMediaStatus(currentParent);
        }
        ContentsCursor cCursor = new ContentsCursor(contentCursor);
        if (uploadInfoMap != null) {
            cCursor.setAdditionalObj("add_upload_info", uploadInfoMap);
        }
        if (currentParent != null) {
            cCursor.setAdditionalObj("add_parent_folder", currentParent);
            boolean isCursorLoader = getBooleanParam(uri, "is_cursor_loader", false);
            if (isCursorLoader) {
                // Folder, user and linked-file maps are loaded only when the parent exists and the
                // request comes from a cursor loader. Owners are gathered only when the parent's
                // source id counts as shared.
                attachAdditionalData(cCursor, false, true, CloudItem.isSharedId(currentParent.getSourceId()), true);
            }
        }
        boolean isCursorLoader = getBooleanParam(uri, "is_cursor_loader", false);
        if (isCursorLoader) {
            cCursor.setNotificationUri(PackageUtils.getContentResolver(), uri);
        }
        return cCursor;
    }

    /**
     * Builds and runs the raw SQL for one folder's listing from the contents view. A folder that
     * is not in the folders table, or an empty folder id, gives a LIMIT 0 query, so the cursor has
     * the right columns but no rows.
     */
    private Cursor buildFolderQuery(
            Uri uri,
            String requestFolderId,
            CloudContract.FolderContentType folderContentType,
            String[] mimeTypes,
            boolean withoutLocal,
            String selection,
            String[] selectionArgs,
            String sortOrder,
            boolean withParent) {

        StringBuilder builder = new StringBuilder(1024);
        appendAll(builder, "SELECT *");
        // With withParent, every child row gets OrderKey 1 and the parent's own row, unioned
        // below, gets 2, so the parent sorts after its children.
        if (withParent) {
            appendAll(builder, ", 1 AS OrderKey");
        }
        appendAll(builder, " FROM ", "contents");

        // Fix for root folder
        String folderIdFixed;
        // The root folder id is replaced by UserUtils.getPackageData() when that is non-empty. The
        // lookups below then use the substituted id.
        if (CloudItem.isRootFolderId(requestFolderId) && !TextUtils.isEmpty(UserUtils.getPackageData())) {
            folderIdFixed = UserUtils.getPackageData();
        } else {
            folderIdFixed = requestFolderId;
        }

        if (!TextUtils.isEmpty(folderIdFixed)) {
            boolean folderIdExists = false;
            Cursor cursor = getDatabaseHelper().getReadableDatabase()
                    .rawQuery("SELECT * FROM folders WHERE source_id=?", new String[]{folderIdFixed});
            if (cursor != null) {
                try {
                    // Counts a folder as present only when its row exists and the cursor can move
                    // to it. The lookup is bound as a ? argument.
                    folderIdExists = cursor.getCount() > 0 && cursor.moveToFirst();
                } finally {
                    cursor.close();
                }
            }

            if (folderIdExists) {
                appendAll(builder, " WHERE ");
                // Additional filter is present
                if (!TextUtils.isEmpty(selection)) {
                    // The caller's selection goes first, so its ? placeholders line up with
                    // selectionArgs in rawQuery.
                    appendAll(builder, "(", selection, ") AND ");
                }

                appendAll(builder,
                        "parent_id", "=", quoteString(folderIdFixed),
                        " AND ", "status", "=", quoteString("normal"));

                if (withoutLocal) {
                    // Used when withoutLocal is set, this leaves out rows whose source_id is
                    // exactly 32 characters long.
                    appendAll(builder, " AND LENGTH(source_id) <> ", String.valueOf(32));
                }

                switch (folderContentType) {
                    case ALL: {
                        // With no MIME types buildContentSelection returns "" and nothing is
                        // added. FOLDERS_ONLY needs no MIME list. FILES_ONLY adds only the MIME
                        // condition, so with no types it adds no condition at all.
                        final String contentSelection = buildContentSelection(mimeTypes, true);
                        if (!TextUtils.isEmpty(contentSelection)) {
                            appendAll(builder, " AND ", contentSelection);
                        }
                        break;
                    }
                    case FOLDERS_ONLY:
                        appendAll(builder, " AND ", "content_type", "=", String.valueOf(DEFAULT_TYPE_NONE));
                        break;
                    case FILES_ONLY: {
                        final String mimeTypeSelection = buildMimeTypeSelection(mimeTypes);
                        if (!TextUtils.isEmpty(mimeTypeSelection)) {
                            appendAll(builder, " AND ", mimeTypeSelection);
                        }
                        break;
                    }
                    default:
                        break;
                }
                String categoryOrder;
                if (!TextUtils.isEmpty(sortOrder)) {
                    categoryOrder = sortOrder;
                } else {
                    // Append default order
                    categoryOrder = (folderContentType == CloudContract.FolderContentType.FOLDERS_ONLY) ?
                            "name" :
                            "content_type, name";
                }
                if (withParent) {
                    // The parent row is unioned in without the status or selection filters. The
                    // compound query's ORDER BY starts with OrderKey and the sort order below is
                    // added as a second key, for example ORDER BY OrderKey, content_type, name.
                    appendAll(builder, " UNION ALL SELECT *, 2 AS OrderKey FROM ", "contents", " WHERE ",
                            "source_id", " = ", quoteString(folderIdFixed),
                            " ORDER BY OrderKey");
                }

                // Apply query sort order
                if (!TextUtils.isEmpty(categoryOrder)) {
                    if (withParent) {
                        appendAll(builder, ", ");
                    } else {
                        appendAll(builder, " ORDER BY ");
                    }
                    appendAll(builder, categoryOrder);
                }
                final String limitClause = getLimitClause(uri);
                if (!TextUtils.isEmpty(limitClause)) {
                    // The limit comes from getLimitClause, so offset and limit read
                    // "offset,count".
                    appendAll(builder, " LIMIT ", limitClause);
                }
            }
            else {
                appendAll(builder, " LIMIT 0");
                // selectionArgs are dropped because the LIMIT 0 query has no placeholders, and
                // rawQuery rejects arguments it cannot bind.
                selectionArgs = null;
            }
        }
        else {
            appendAll(builder, " LIMIT 0");
            selectionArgs = null;
        }

        return getDatabaseHelper().getReadableDatabase().rawQuery(builder.toString(), selectionArgs);
    }
}
