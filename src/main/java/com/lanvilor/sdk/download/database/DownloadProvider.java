/*
 * Exposes the task and segment tables of the download database through a ContentProvider. Each
 * CRUD method first maps the URI to a match code with DownloadUriMatcher, then picks the table
 * with getTableName. For the single-row "/#" forms, it puts an _id filter first, and the id
 * becomes the first bound argument, ahead of the caller's arguments. The caller's selection is
 * wrapped in parentheses and ANDed after that filter. applyBatch runs a list of operations inside
 * one transaction and commits only if none fails. onCreate builds the database helper from
 * DownloadService.getInstance(), so that instance must exist by then.
 */
package com.lanvilor.sdk.download.database;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import app.database.DownloadDatabaseHelper;

import com.lanvilor.sdk.download.DownloadService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * This provider satisfies queries for saved downloads.
 */
public class DownloadProvider extends ContentProvider {

    /**
     * This tag is the helper's class name, so this provider's log lines appear under that name.
     */
    private static final String LOG_TAG = DownloadDatabaseHelper.class.getName();

    /**
     * These table names also serve as the URI paths registered in DownloadUriMatcher, which is why
     * they are package-visible.
     */
    static final String TABLE_TASK = "task";
    static final String TABLE_SEGMENT = "segment";

    private DownloadDatabaseHelper dbHelper;

    private final UriMatcher uriMatcher = new DownloadUriMatcher();

    /**
     * Calls onCreate directly, so dbHelper is set as soon as the object is built.
     */
    public DownloadProvider() {
        onCreate();
    }

    // match codes: 1 = task, 2 = segment, 3 = task/#, 4 = segment/#
    private String getTableName(int match) {
        // Both the whole-table code and the single-row code of a table map to the same table. Any
        // other code, including UriMatcher.NO_MATCH (-1), throws here, before the later switches
        // run.
        switch (match) {
            case 1:
            case 3:
                return TABLE_TASK;

            case 2:
            case 4:
                return TABLE_SEGMENT;

            default:
                throw new IllegalArgumentException("No case for match: " + match);
        }
    }

    @Override
    public boolean onCreate() {
        this.dbHelper = new DownloadDatabaseHelper(DownloadService.getInstance().getApplicationContext());
        return true;
    }

    @Override
    public String getType(Uri uri) {
        // No MIME type is reported for any URI.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        int match = this.uriMatcher.match(uri);
        String table = getTableName(match);
        Log.d(LOG_TAG, "INSERT: " + table);
        Log.d(LOG_TAG, "    values: " + (values != null ? values.toString() : "null"));
        SQLiteDatabase database = this.dbHelper.getWritableDatabase();
        long rowID = database.insert(table, null, values);
        // insert returns -1 when it fails, and the check rowID <= 0 treats that as failure. On
        // success, the new id is appended to the URI, for example .../task becomes .../task/7.
        if (rowID <= 0) throw new SQLException("Failed to insert row into " + uri);
        return ContentUris.withAppendedId(uri, rowID);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

        int match = this.uriMatcher.match(uri);
        String table = getTableName(match);
        qb.setTables(table);

        List<String> params = new ArrayList<String>(8);
        switch (match) {
            case 3:
            case 4:
                // For a single-row URI such as task/12, the first WHERE term is _id=? bound to
                // "12".
                qb.appendWhere("_id=?");
                params.add(String.valueOf(ContentUris.parseId(uri)));
                break;

            case 1:
            case 2:
                break;

            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        if (!TextUtils.isEmpty(selection)) {
            // When an id filter is present, the caller's selection is ANDed in parentheses. For
            // example, task/12 with "state=?" gives "_id=? AND (state=?)".
            if (match == 3 || match == 4) {
                qb.appendWhere(" AND (" + selection + ")");
            } else {
                qb.appendWhere(selection);
            }
        }

        if (selectionArgs != null && selectionArgs.length > 0) {
            params.addAll(Arrays.asList(selectionArgs));
        }
        String[] resultParams = params.toArray(new String[params.size()]);

        SQLiteDatabase database = this.dbHelper.getReadableDatabase();
        // The selection is already part of the builder's WHERE, so query gets a null selection. It
        // receives the merged arguments in placeholder order: the id first, then the caller's
        // arguments.
        return qb.query(database, projection, null, resultParams, null, null, sortOrder, null);
    }

    @Override
    public int update(
        Uri uri,
        ContentValues values,
        String where,
        String[] whereArgs
    ) {
        int match = this.uriMatcher.match(uri);
        String table = getTableName(match);

        List<String> params = new ArrayList<String>(8);
        // idWhere starts as the id filter and is cleared for whole-table URIs. If there is also no
        // where clause, update receives an empty clause and changes every row of the table.
        String idWhere = "_id = ?";
        switch (match) {
            case 1:
            case 2:
                idWhere = "";
                break;

            case 3:
            case 4:
                long id = ContentUris.parseId(uri);
                params.add(String.valueOf(id));
                break;

            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        // For example, segment/5 with "task_id=?" becomes "_id = ? AND (task_id=?)", while plain
        // segment gives "(task_id=?)".
        if (!TextUtils.isEmpty(where)) {
            if (!TextUtils.isEmpty(idWhere)) {
                idWhere = idWhere + " AND ";
            }
            idWhere += "(" + where + ")";
        }

        if (whereArgs != null && whereArgs.length > 0) {
            params.addAll(Arrays.asList(whereArgs));
        }
        String[] resultParams = params.toArray(new String[params.size()]);


        Log.d(LOG_TAG, "UPDATE: " + table);
        Log.d(LOG_TAG, "    values: " + (values != null ? values.toString() : "null"));
        if (!TextUtils.isEmpty(idWhere)) {
            Log.d(LOG_TAG, "    where " + idWhere + " [" + Arrays.toString(resultParams) + "]");
        }

        SQLiteDatabase database = this.dbHelper.getWritableDatabase();
        // Returns the number of rows changed.
        return database.update(table, values, idWhere, resultParams);
    }

    @Override
    public int delete(Uri uri, String where, String[] whereArgs) {
        int match = this.uriMatcher.match(uri);
        String table = getTableName(match);

        List<String> params = new ArrayList<String>(8);
        // Builds the clause the same way update does. An empty clause on a whole-table URI deletes
        // every row.
        String idWhere = "_id = ?";
        switch (match) {
            case 1:
            case 2:
                idWhere = "";
                break;

            case 3:
            case 4:
                long id = ContentUris.parseId(uri);
                params.add(String.valueOf(id));
                break;

            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        if (!TextUtils.isEmpty(where)) {
            if (!TextUtils.isEmpty(idWhere)) {
                idWhere = idWhere + " AND ";
            }
            idWhere += "(" + where + ")";
        }

        if (whereArgs != null && whereArgs.length > 0) {
            params.addAll(Arrays.asList(whereArgs));
        }
        String[] resultParams = params.toArray(new String[params.size()]);


        Log.d(LOG_TAG, "DELETE: " + table);
        if (!TextUtils.isEmpty(idWhere)) {
            Log.d(LOG_TAG, "    where " + idWhere + " [" + Arrays.toString(resultParams) + "]");
        }

        SQLiteDatabase database = this.dbHelper.getWritableDatabase();
        return database.delete(table, idWhere, resultParams);
    }

    @Override
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations) {
        // The results array has one slot per operation. Each operation is applied with this
        // provider and the array, so later operations can read earlier results.
        ContentProviderResult[] results = new ContentProviderResult[operations.size()];
        SQLiteDatabase database = this.dbHelper.getWritableDatabase();
        // All operations run in one transaction, so they commit together or not at all.
        database.beginTransactionNonExclusive();
        try {
            int i = 0;
            try {
                for (ContentProviderOperation operation : operations) {
                    results[i++] = operation.apply(this, results, i);
                }
                // Reached only if no operation threw OperationApplicationException. Otherwise
                // endTransaction rolls back, the failure is logged, and the partly filled results
                // array is still returned with null slots.
                database.setTransactionSuccessful();
            } catch (OperationApplicationException e) {
                Log.e(LOG_TAG, "Batch failed: " + e.getMessage(), e);
            }
        } finally {
            database.endTransaction();
        }
        return results;
    }
}
