/*
 * Creates the download tables in SQLite, with an index on the column each is looked up by; any
 * schema upgrade drops both tables and creates them again.
 */
package app.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Database of the download engine: one row per task and one per byte range (segment) of a task.
 * States, types and error texts are stored as DownloadTask and Segment give them.
 */
public class DownloadDatabaseHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "download_manager.db";
    /**
     * Raising this number runs onUpgrade on existing databases, which deletes every stored task
     * and segment.
     */
    private static final int DATABASE_VERSION = 1;

    public DownloadDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Columns with DEFAULT 0 read as 0 when an insert leaves them out.
        db.execSQL("CREATE TABLE task ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "source_id TEXT, "
                + "folder_path TEXT, "
                + "name TEXT, "
                + "download_type INTEGER, "
                + "state INTEGER, "
                + "error_info TEXT, "
                + "size INTEGER DEFAULT 0, "
                + "loaded_size INTEGER DEFAULT 0, "
                + "started_time INTEGER DEFAULT 0, "
                + "last_updated_time INTEGER DEFAULT 0, "
                + "download_url TEXT, "
                + "content_url TEXT, "
                + "extra_params TEXT)");
        // source_id is not unique, so one source can have several task rows.
        db.execSQL("CREATE INDEX task_source_id ON task (source_id)");
        // begin and end are SQL keywords, so they are double-quoted here and must be quoted in any
        // query that names them.
        db.execSQL("CREATE TABLE segment ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "task_id INTEGER, "
                + "\"begin\" INTEGER, "
                + "\"end\" INTEGER, "
                + "loaded_size INTEGER DEFAULT 0, "
                + "state INTEGER, "
                + "last_updated_time INTEGER DEFAULT 0, "
                + "error_info TEXT)");
        // No foreign key links task_id to task, so deleting a task does not remove its segment
        // rows.
        db.execSQL("CREATE INDEX segment_task_id ON segment (task_id)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS segment");
        db.execSQL("DROP TABLE IF EXISTS task");
        onCreate(db);
    }
}
