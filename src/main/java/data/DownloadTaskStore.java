/*
 * Converts between DownloadTask objects and provider rows. toContentValues writes a task to
 * columns, and readTask rebuilds a task from a cursor row, including its extra params, which are
 * stored as JSON. queryTasks runs a provider query and reads every row into a list. The public
 * lookups (all, by id, newest by source) and the writes (insert, update) build on these helpers.
 * Writes stamp the last-updated time, and an insert also assigns the task the new row's id.
 */
package data;

import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import app.download.DownloadTask;
import app.download2.TaskError;
import app.download3.TaskUris;

import com.google.gson.Gson;
import com.lanvilor.sdk.download.DownloadService;
import com.lanvilor.sdk.download.core.DownloadState;
import com.lanvilor.sdk.download.core.DownloadType;
import com.lanvilor.sdk.download.database.TaskCursor;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Stored download tasks: reads and writes the "task" rows of the download provider. Every call
 * returns new DownloadTask objects built from the rows.
 */
public class DownloadTaskStore {

    /**
     * Created lazily by getInstance under a class-level lock, so all callers share one store.
     */
    private static DownloadTaskStore instance = null;

    /**
     * Shared by toContentValues and readTask to write and read the extra params as JSON.
     */
    private final Gson gson = new Gson();

    private DownloadTaskStore() {
    }

    public static DownloadTaskStore getInstance() {
        if (instance == null) {
            synchronized (DownloadTaskStore.class) {
                if (instance == null) {
                    instance = new DownloadTaskStore();
                }
            }
        }
        return instance;
    }

    private ContentValues toContentValues(DownloadTask task) {
        ContentValues values = new ContentValues(16);
        // A task without an id leaves _id out, so the provider chooses it on insert.
        if (task.getTaskId() != null) {
            values.put("_id", task.getTaskId());
        }
        values.put("source_id", task.getSourceId());
        values.put("folder_path", task.getFolderPath());
        values.put("name", task.getName());
        values.put("download_type", task.getDownloadType().getType());
        values.put("state", task.getState().getState());
        // Absent error info or URIs are stored as null columns; readTask turns null or empty
        // strings back into null.
        values.put("error_info", task.getErrorInfo() != null ? task.getErrorInfo().toString() : null);
        values.put("size", task.getSize());
        values.put("loaded_size", task.getLoadedSize());
        values.put("started_time", task.getStartedTime());
        values.put("last_updated_time", task.getLastUpdatedTime());
        values.put("download_url", task.getDownloadUri() != null ? task.getDownloadUri().toString() : null);
        values.put("content_url", task.getContentUri() != null ? task.getContentUri().toString() : null);
        values.put("extra_params", gson.toJson(task.getExtraParams()));
        return values;
    }

    /**
     * getColumnIndexOrThrow throws IllegalArgumentException if the row lacks any of these columns.
     */
    private DownloadTask readTask(TaskCursor cursor) {
        DownloadTask task = new DownloadTask(
                cursor.getString(cursor.getColumnIndexOrThrow("source_id")),
                cursor.getString(cursor.getColumnIndexOrThrow("folder_path")),
                cursor.getString(cursor.getColumnIndexOrThrow("name")),
                DownloadType.getDownloadType(cursor.getInt(cursor.getColumnIndexOrThrow("download_type"))));
        task.setTaskId(cursor.getLong(cursor.getColumnIndexOrThrow("_id")));
        task.setSize(cursor.getLong(cursor.getColumnIndexOrThrow("size")));
        task.setLoadedSize(cursor.getLong(cursor.getColumnIndexOrThrow("loaded_size")));
        task.setState(DownloadState.getDownloadState(cursor.getInt(cursor.getColumnIndexOrThrow("state"))));
        task.setErrorInfo(TaskError.parse(cursor.getString(cursor.getColumnIndexOrThrow("error_info"))));
        task.setStartedTime(cursor.getLong(cursor.getColumnIndexOrThrow("started_time")));
        task.setLastUpdatedTime(cursor.getLong(cursor.getColumnIndexOrThrow("last_updated_time")));
        String downloadUrl = cursor.getString(cursor.getColumnIndexOrThrow("download_url"));
        task.setDownloadUri(!TextUtils.isEmpty(downloadUrl) ? Uri.parse(downloadUrl) : null);
        String contentUrl = cursor.getString(cursor.getColumnIndexOrThrow("content_url"));
        task.setContentUri(!TextUtils.isEmpty(contentUrl) ? Uri.parse(contentUrl) : null);
        String extraParams = cursor.getString(cursor.getColumnIndexOrThrow("extra_params"));
        if (!TextUtils.isEmpty(extraParams)) {
            // The parsed params are added to the task's existing map rather than replacing it.
            DownloadTask.ExtraParams params = gson.fromJson(extraParams, DownloadTask.ExtraParams.class);
            if (params != null) {
                task.getExtraParams().putAll(params);
            }
        }
        // The cache file is kept in the extra params under "cacheFile".
        String cacheFile = task.getExtraParams().get("cacheFile");
        if (!TextUtils.isEmpty(cacheFile)) {
            task.setCacheFile(new File(cacheFile));
        }
        return task;
    }

    private List<DownloadTask> queryTasks(Uri uri, String selection, String[] selectionArgs, String sortOrder) {
        ArrayList<DownloadTask> tasks = new ArrayList<>();
        // A null projection asks for all columns, which readTask needs.
        Cursor query = DownloadService.getInstance().getProvider().query(uri, null, selection, selectionArgs, sortOrder);
        if (query != null) {
            try {
                // An empty result gives an empty list. The finally block closes the cursor even if
                // reading a row throws.
                if (query.moveToFirst()) {
                    TaskCursor taskCursor = new TaskCursor(query);
                    do {
                        tasks.add(readTask(taskCursor));
                    } while (query.moveToNext());
                }
            } finally {
                query.close();
            }
        }
        return tasks;
    }

    /**
     * All stored tasks in the order they were added.
     */
    public List<DownloadTask> getTasks() {
        // Ascending _id order matches insertion order, since the provider assigns ids on insert.
        return queryTasks(TaskUris.getTaskUri(), null, null, "_id ASC");
    }

    public DownloadTask getTask(Long taskId) {
        List<DownloadTask> tasks = queryTasks(TaskUris.getTaskUriForId(taskId), null, null, null);
        // Returns null when no row has that id.
        return tasks.isEmpty() ? null : tasks.get(0);
    }

    /**
     * The newest task for the source id. A null type matches a task of any type.
     */
    public DownloadTask findTask(String sourceId, DownloadType downloadType) {
        List<DownloadTask> tasks;
        if (downloadType != null) {
            // The type is passed as the string of its int code. "_id DESC" puts the newest row
            // first, and only that row is returned.
            tasks = queryTasks(TaskUris.getTaskUri(), "source_id=? AND download_type=?",
                    new String[]{sourceId, String.valueOf(downloadType.getType())}, "_id DESC");
        } else {
            tasks = queryTasks(TaskUris.getTaskUri(), "source_id=?", new String[]{sourceId}, "_id DESC");
        }
        return tasks.isEmpty() ? null : tasks.get(0);
    }

    /**
     * Inserts the task and gives it the id of the new row.
     */
    public void addTask(DownloadTask task) {
        // An existing started time is kept; the last-updated time is always set to now.
        if (task.getStartedTime() == 0) {
            task.setStartedTime(System.currentTimeMillis());
        }
        task.setLastUpdatedTime(System.currentTimeMillis());
        Uri uri = DownloadService.getInstance().getProvider().insert(TaskUris.getTaskUri(), toContentValues(task));
        if (uri != null) {
            // The new id is the number at the end of the returned URI. If the insert returns null,
            // the task keeps no id.
            task.setTaskId(ContentUris.parseId(uri));
        }
    }

    public void updateTask(DownloadTask task) {
        task.setLastUpdatedTime(System.currentTimeMillis());
        // The row is found by the task's id, and the whole task, including _id, is written over it
        // with a fresh last-updated time.
        DownloadService.getInstance().getProvider().update(TaskUris.getTaskUriForId(task.getTaskId()), toContentValues(task), null, null);
    }
}
