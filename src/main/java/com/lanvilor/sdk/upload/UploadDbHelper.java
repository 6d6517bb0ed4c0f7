/*
 * Keeps upload records in one SQLite table and converts between its rows and UploadInfo objects:
 * toContentValues writes a row and readUploadInfo reads one back. Status is stored as the enum
 * ordinal, dates as text through one shared SimpleDateFormat, and the click Intent as its URI
 * string. Read queries filter rows through the nested StatusFilter, which turns a status set and
 * an optional upload type into selection text and arguments. Schema upgrades are found by
 * reflection: each public method named updateN migrates to version N, and they run in order. If
 * invoking one fails with IllegalAccessException or InvocationTargetException, every index and
 * table is dropped and the schema is rebuilt empty.
 */
package com.lanvilor.sdk.upload;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import text.MessageBuilder;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URISyntaxException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.EnumSet;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UploadDbHelper extends SQLiteOpenHelper implements UploadProvider {
    private static final String TAG = "UploadDBHelper";
    private static final String DB_NAME = "sdk4.uploads.db";
    /**
     * Raising this makes onUpgrade run the updateN methods for each N from the stored version plus
     * one up to this value.
     */
    private static final int DB_VERSION = 2;
    private static final String TABLE_UPLOADS = "uploads";
    private static final String ID = "id";
    private static final String UPLOAD_ID = "upload_id";
    private static final String PRIORITY = "priority";
    private static final String UPDATE_ID = "update_id";
    private static final String FOLDER_ID = "folder_id";
    private static final String NAME = "name";
    private static final String LOCAL_FILENAME = "local_filename";
    private static final String SIZE = "size";
    private static final String UPLOAD_TYPE = "upload_type";
    private static final String STATUS = "status";
    private static final String STARTING = "starting";
    private static final String FINISHED = "finished";
    private static final String PROGRESS = "progress";
    private static final String LOCAL_MD5 = "local_md5";
    private static final String MEDIA_FILE_ID = "media_file_id";
    private static final String ERROR_INFO_TYPE = "error_info_type";
    private static final String ERROR_INFO_MESSAGE = "error_info_message";
    private static final String CLICK_INTENT = "click_intent";

    /**
     * find() with the leading anchor matches names that start with "update" followed by digits, so
     * "update2" maps to 2. updateUpload and updateFields do not match because no digit follows
     * "update".
     */
    private static final Pattern updatePattern = Pattern.compile("^update(\\d+)");
    private static UploadDbHelper instance = null;
    // по нехорошему нужно синхронизировать доступ к формату
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
    /**
     * Builds "AVG(priority) AS priority_AVG", so getUploadTypes can order by the alias
     * priority_AVG.
     */
    private static final String priorityAvgSelect = String.format("AVG(%s) AS %s", PRIORITY, PRIORITY + "_AVG");

    private UploadDbHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    /**
     * A null date gives null, so the column is written as SQL NULL and readDate turns it back into
     * null.
     */
    private String formatDate(Date date) {
        String result = null;
        if (date != null) {
            synchronized(dateFormat) {
                result = dateFormat.format(date);
            }
        }

        return result;
    }

    /**
     * Closes and forgets the shared helper, so the next getInstance builds a new one and opens the
     * database again.
     */
    public static synchronized void closeInstance() {
        if (instance != null) {
            instance.close();
            instance = null;
        }
    }

    /**
     * Names are collected first and dropped only after the cursor is closed, so sqlite_master is
     * not changed while it is being read. Column 1 of sqlite_master is the object name.
     * android_metadata and sqlite_sequence are kept because they are managed by Android and
     * SQLite. type is pasted into the SQL, and here it is only ever "index" or "table".
     */
    private void dropAllOfType(SQLiteDatabase db, String type) {
        ArrayList<String> tables = new ArrayList<String>();
        Cursor cursor = db.rawQuery(String.format("SELECT * FROM sqlite_master WHERE type='%s'", type), null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    do {
                        String tableName = cursor.getString(1);
                        if (!tableName.equals("android_metadata") && !tableName.equals("sqlite_sequence")) {
                            tables.add(tableName);
                        }
                    } while (cursor.moveToNext());
                }
            } finally {
                cursor.close();
            }
        }

        for (String tableName : tables) {
            db.execSQL(String.format("DROP %s IF EXISTS %s", type, tableName));
        }
    }

    /**
     * A null, empty or unparsable value yields null; a ParseException is dropped rather than
     * failing the whole row.
     */
    private Date readDate(Cursor cursor, String columnName) {
        Date result = null;
        String stringDate = cursor.getString(cursor.getColumnIndexOrThrow(columnName));
        if (!TextUtils.isEmpty(stringDate)) {
            try {
                synchronized (dateFormat) {
                    result = dateFormat.parse(stringDate);
                }
            } catch (ParseException e) {
                // nothing to do
            }
        }

        return result;
    }

    /**
     * The id column is left out, so insert lets AUTOINCREMENT assign it and update never changes
     * the key. Error and intent columns are put only when present, so updating with a null error
     * info or intent keeps whatever the row held before. Status is written as its ordinal, so
     * reordering the enum constants would change the meaning of rows already stored.
     */
    private ContentValues toContentValues(UploadInfo upload) {
        ContentValues cv = new ContentValues();
        cv.put(UPLOAD_ID, upload.getUploadId());
        cv.put(UPDATE_ID, upload.getUpdateId());
        cv.put(FOLDER_ID, upload.getFolderId());
        cv.put(NAME, upload.getName());
        cv.put(LOCAL_FILENAME, upload.getLocalFileName());
        cv.put(SIZE, upload.getSize());
        cv.put(UPLOAD_TYPE, upload.getUploadType());
        cv.put(PRIORITY, upload.getPriority());
        cv.put(STATUS, upload.getStatus().ordinal());
        cv.put(STARTING, formatDate(upload.getStarting()));
        cv.put(FINISHED, formatDate(upload.getFinished()));
        cv.put(PROGRESS, upload.getProgress());
        cv.put(LOCAL_MD5, upload.getLocalMD5());
        cv.put(MEDIA_FILE_ID, upload.getMediaFileId());

        UploadInfo.ErrorInfo errorInfo = upload.getErrorInfo();
        if (errorInfo != null) {
            cv.put(ERROR_INFO_TYPE, errorInfo.getCode());
            cv.put(ERROR_INFO_MESSAGE, errorInfo.getMessage());
        }

        Intent clickIntent = upload.getIntent();
        if (clickIntent != null) {
            // This string is turned back into an Intent by Intent.parseUri with the same flag 0 in
            // readUploadInfo.
            String uri = clickIntent.toUri(0);
            cv.put(CLICK_INTENT, uri);
        }

        return cv;
    }

    /**
     * The context given on the first call is used to create the helper; contexts passed on later
     * calls are ignored.
     */
    public static synchronized UploadDbHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (UploadDbHelper.class) {
                if (instance == null) {
                    instance = new UploadDbHelper(context);
                    // a first query opens the database, so it is created or upgraded right away
                    instance.getUploadByUploadId("test_db");
                }
            }
        }

        return instance;
    }

    /**
     * Reads the cursor's current row; getColumnIndexOrThrow throws IllegalArgumentException if a
     * column is missing. The intent text is read first, but it is parsed only after the other
     * fields are set. If parsing throws URISyntaxException, the intent is left null and the error
     * code and message are not filled in.
     */
    private UploadInfo readUploadInfo(Cursor cursor) {
        UploadInfo upload = new UploadInfo();

        String clickIntent;
        try {
            clickIntent = cursor.getString(cursor.getColumnIndexOrThrow(CLICK_INTENT));

            upload.setLocalId(cursor.getLong(cursor.getColumnIndexOrThrow(ID)));
            upload.setUploadId(cursor.getString(cursor.getColumnIndexOrThrow(UPLOAD_ID)));
            upload.setUpdateId(cursor.getString(cursor.getColumnIndexOrThrow(UPDATE_ID)));
            upload.setFolderId(cursor.getString(cursor.getColumnIndexOrThrow(FOLDER_ID)));
            upload.setName(cursor.getString(cursor.getColumnIndexOrThrow(NAME)));
            upload.setLocalFileName(cursor.getString(cursor.getColumnIndexOrThrow(LOCAL_FILENAME)));
            upload.setSize(cursor.getLong(cursor.getColumnIndexOrThrow(SIZE)));
            upload.setUploadType(cursor.getString(cursor.getColumnIndexOrThrow(UPLOAD_TYPE)));
            upload.setPriority(cursor.getInt(cursor.getColumnIndexOrThrow(PRIORITY)));
            upload.setStatus(UploadInfo.UploadStatus.fromInt(cursor.getInt(cursor.getColumnIndexOrThrow(STATUS))));
            upload.setStarting(readDate(cursor, STARTING));
            upload.setFinished(readDate(cursor, FINISHED));
            upload.setProgress(cursor.getLong(cursor.getColumnIndexOrThrow(PROGRESS)));
            upload.setLocalMD5(cursor.getString(cursor.getColumnIndexOrThrow(LOCAL_MD5)));
            upload.setMediaFileId(cursor.getLong(cursor.getColumnIndexOrThrow(MEDIA_FILE_ID)));

            upload.setIntent( (clickIntent == null) ? null : Intent.parseUri(clickIntent, 0) );
            UploadInfo.ErrorInfo info = upload.getErrorInfo();
            info.setCode(cursor.getString(cursor.getColumnIndexOrThrow(ERROR_INFO_TYPE)));
            info.setMessage(cursor.getString(cursor.getColumnIndexOrThrow(ERROR_INFO_MESSAGE)));
        } catch (URISyntaxException e) {
            Log.e(TAG, e.getMessage(), e);
            upload.setIntent(null);
        }

        return upload;
    }

    /**
     * Groups the matching rows by upload type and orders the groups by their average priority,
     * lowest first. For example, a type whose uploads average 1 comes before one averaging 5. No
     * status filter is applied when statuses is empty, and an empty array comes back when no row
     * matches.
     */
    public String[] getUploadTypes(EnumSet<UploadInfo.UploadStatus> statuses) {
        StatusFilter statusFilter = new StatusFilter(statuses, null);
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.query(
                TABLE_UPLOADS,
                new String[]{UPLOAD_TYPE, priorityAvgSelect},
                statusFilter.getSelection(),
                statusFilter.getSelectionArgs(),
                UPLOAD_TYPE,
                null,
                PRIORITY + "_AVG"
        );

        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    ArrayList<String> uploadTypes = new ArrayList<String>(8);
                    do {
                        String uploadType = cursor.getString(cursor.getColumnIndexOrThrow(UPLOAD_TYPE));
                        uploadTypes.add(uploadType);
                    } while(cursor.moveToNext());

                    int l = uploadTypes.size();
                    String[] result = new String[l];
                    for (int i = 0; i < l; ++i) {
                        result[i] = uploadTypes.get(i);
                    }

                    return result;
                }
            } finally {
                cursor.close();
            }
        }

        return new String[]{};
    }

    /**
     * Returns null when no row has this local id.
     */
    public UploadInfo getUploadById(long id) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.query(TABLE_UPLOADS,
                null,
                ID + "=?",
                new String[]{String.valueOf(id)},
                null,
                null,
                null
        );

        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    return readUploadInfo(cursor);
                }
            } finally {
                cursor.close();
            }
        }

        return null;
    }

    /**
     * upload_id has no unique constraint, so only the first matching row is returned; null if none
     * matches.
     */
    public UploadInfo getUploadByUploadId(String uploadId) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.query(TABLE_UPLOADS,
                null,
                UPLOAD_ID + "=?",
                new String[]{uploadId},
                null,
                null,
                null
        );

        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    return readUploadInfo(cursor);
                }
            } finally {
                cursor.close();
            }
        }

        return null;
    }

    /**
     * Orders by ascending priority and then by id, so among equal priorities the upload inserted
     * earlier comes first. count becomes the LIMIT text, so a count of 5 gives at most five
     * uploads.
     */
    public UploadInfo[] queryUploads(EnumSet<UploadInfo.UploadStatus> statuses,
                                String uploadType,
                                int count
    ) {
        StatusFilter statusFilter = new StatusFilter(statuses, uploadType);
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.query(TABLE_UPLOADS,
                null,
                statusFilter.getSelection(),
                statusFilter.getSelectionArgs(),
                null,
                null,
                PRIORITY + ", " + ID,
                String.valueOf(count)
        );

        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    // The cursor's row count sizes the list so it does not have to grow.
                    ArrayList<UploadInfo> uploadInfos = new ArrayList<UploadInfo>(cursor.getCount());
                    do {
                        uploadInfos.add(readUploadInfo(cursor));
                    } while(cursor.moveToNext());

                    return uploadInfos.toArray(new UploadInfo[uploadInfos.size()]);
                }
            } finally {
                cursor.close();
            }
        }

        return new UploadInfo[]{};
    }

    /**
     * Rewrites every column from toContentValues in the row whose id equals the upload's local id.
     */
    public void updateUpload(UploadInfo upload) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.update(TABLE_UPLOADS, toContentValues(upload), ID + "=?", new String[] { String.valueOf(upload.getLocalId()) });
    }

    /**
     * Writes only the columns for the given fields, keyed by local id. If cv ends up empty,
     * SQLiteDatabase.update rejects it with IllegalArgumentException. That happens with an empty
     * array, or with only ERROR_INFO while the error info is null.
     */
    public void updateFields(UploadInfo upload, Field[] fields) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues cv = new ContentValues();

        for (@SuppressWarnings("ConstantConditions")
             Field field : fields) {

            switch (field) {
                case PROGRESS:
                    cv.put(PROGRESS, upload.getProgress());
                    break;
                case STATUS:
                    cv.put(STATUS, upload.getStatus().ordinal());
                    break;
                case SIZE:
                    cv.put(SIZE, upload.getSize());
                    break;
                case NAME:
                    cv.put(NAME, upload.getName());
                    break;
                case MD5:
                    cv.put(LOCAL_MD5, upload.getLocalMD5());
                    break;
                case ERROR_INFO:
                    UploadInfo.ErrorInfo errorInfo = upload.getErrorInfo();
                    if (errorInfo != null) {
                        cv.put(ERROR_INFO_TYPE, errorInfo.getCode());
                        cv.put(ERROR_INFO_MESSAGE, errorInfo.getMessage());
                    }
                    break;
                case UPLOAD_ID:
                    cv.put(UPLOAD_ID, upload.getUploadId());
                    break;
                // Any Field value not handled above adds no column.
                default: // noop
                    break;
            }
        }

        db.update(TABLE_UPLOADS, cv, ID + "=?", new String[] { String.valueOf(upload.getLocalId()) });
    }

    @Override
    protected void finalize() throws Throwable {
        close();
        Log.d(TAG, "DB closed");

        super.finalize();
    }

    /**
     * The returned row id is also stored back as the upload's local id. SQLiteDatabase.insert
     * returns -1 when the insert fails, and that -1 is stored too.
     */
    public long insertUpload(UploadInfo upload) {
        SQLiteDatabase db = this.getWritableDatabase();
        long id = db.insert(TABLE_UPLOADS, null, toContentValues(upload));
        upload.setLocalId(id);
        return id;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS " +
                TABLE_UPLOADS + " (" +
                ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                UPLOAD_ID + " TEXT, " +
                UPDATE_ID + " TEXT, " +
                FOLDER_ID + " TEXT " + " NOT NULL, " +
                NAME + " TEXT " + " NOT NULL, " +
                LOCAL_FILENAME + " TEXT " + " NOT NULL, " +
                SIZE + " INTEGER " + " NOT NULL, " +
                UPLOAD_TYPE + " TEXT " + " NOT NULL, " +
                PRIORITY + " INTEGER " + " NOT NULL DEFAULT 0, " +
                STATUS + " INTEGER " + " NOT NULL DEFAULT 0, " +
                STARTING + " TEXT, " +
                FINISHED + " TEXT, " +
                PROGRESS + " INTEGER, " +
                LOCAL_MD5 + " TEXT, " +
                MEDIA_FILE_ID + " INTEGER " + " NOT NULL DEFAULT 0, " +
                ERROR_INFO_TYPE + " TEXT, " +
                ERROR_INFO_MESSAGE + " TEXT, " +
                CLICK_INTENT + " TEXT" +
        ");");

        db.execSQL("CREATE INDEX IF NOT EXISTS uploads_status_idx ON " + TABLE_UPLOADS + " ("+ STATUS +");");
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        // Write-ahead logging lets readers run at the same time as a writer.
        db.enableWriteAheadLogging();
        Log.d(TAG, "DB open");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // public methods named updateN migrate the schema to version N
        Method[] methods = UploadDbHelper.class.getMethods();
        SparseArray<Method> updateMethods = new SparseArray<Method>();
        for (Method method : methods) {
            Matcher matcher = updatePattern.matcher(method.getName());
            if (matcher.find()) {
                updateMethods.put(Integer.parseInt(matcher.group(1)), method);
            }
        }

        for (int i = oldVersion + 1; i <= newVersion; ++i) {
            Method method = updateMethods.get(i, null);
            if (method != null) {
                try {
                    Log.w(TAG, String.format("db upgrade: execute %s",  method.getName()));
                    method.invoke(this, db);
                } catch (IllegalAccessException e) {
                    Log.e(TAG, e.getMessage(), e);
                    dropAllOfType(db, "index");
                    dropAllOfType(db, "table");
                    onCreate(db);
                    break;
                } catch (InvocationTargetException e) {
                    Log.e(TAG, e.getMessage(), e);
                    dropAllOfType(db, "index");
                    dropAllOfType(db, "table");
                    onCreate(db);
                    break;
                }
            }
        }
    }

    /**
     * A single status becomes a placeholder with its ordinal as the argument. Several statuses are
     * written inline, so {ordinal 0, ordinal 3} gives "status IN (0, 3)" with no arguments. An
     * upload type adds " AND upload_type=?" and its argument. With an empty set and an empty type,
     * both selection and arguments stay null, which matches every row. statuses must not be null.
     */
    static class StatusFilter {
        private String selection = null;
        private ArrayList<String> selectionArgs = new ArrayList<String>(8);

        StatusFilter(Set<UploadInfo.UploadStatus> statuses, String uploadType) {
            if (!statuses.isEmpty()) {
                UploadInfo.UploadStatus[] uploadStatuses = statuses.toArray(new UploadInfo.UploadStatus[statuses.size()]);

                if (statuses.size() == 1) {
                    selection = STATUS + "=?";
                    selectionArgs.add(String.valueOf(uploadStatuses[0].ordinal()));
                } else {
                    StringBuilder buffer = MessageBuilder.create(STATUS).append(" IN (");
                    for (int i = 0; i < uploadStatuses.length; ++i) {
                        UploadInfo.UploadStatus status = uploadStatuses[i];
                        if (i > 0) {
                            buffer.append(", ");
                        }
                        buffer.append(String.valueOf(status.ordinal()));
                    }
                    buffer.append(")");

                    selection = buffer.toString();
                }
            }

            if (!TextUtils.isEmpty(uploadType)) {
                if (selection == null) {
                    selection = UPLOAD_TYPE + "=?";
                } else {
                    selection += " AND "+ UPLOAD_TYPE +"=?";
                }
                selectionArgs.add(uploadType);
            }
        }

        public String getSelection() {
            return selection;
        }

        /**
         * Returns null rather than an empty array when there are no arguments, matching the null
         * selection of an unfiltered query.
         */
        public String[] getSelectionArgs() {
            String[] result = null;
            if (!selectionArgs.isEmpty()) {
                result = selectionArgs.toArray(new String[selectionArgs.size()]);
            }
            return result;
        }
    }
}
