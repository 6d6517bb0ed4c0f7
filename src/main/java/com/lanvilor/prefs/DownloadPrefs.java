/*
 * Stores download-related switches in a private file named DownloadPrefs, read through key-bound
 * fields and written through a chained Editor.
 */
package com.lanvilor.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import org.androidannotations.api.sharedpreferences.BooleanPrefEditorField;
import org.androidannotations.api.sharedpreferences.BooleanPrefField;
import org.androidannotations.api.sharedpreferences.EditorHelper;
import org.androidannotations.api.sharedpreferences.SharedPreferencesHelper;

public final class DownloadPrefs extends SharedPreferencesHelper {
    public DownloadPrefs(Context context) {
        super(context.getSharedPreferences("DownloadPrefs", Context.MODE_PRIVATE));
    }

    /**
     * Both reader fields in this class default to true when their key is absent.
     */
    public BooleanPrefField downloadPreviewFiles() {
        return booleanField("downloadPreviewFiles", true);
    }

    public BooleanPrefField allowStreaming() {
        return booleanField("allowStreaming", true);
    }

    public Editor edit() {
        return new Editor(getSharedPreferences());
    }

    /**
     * Writes made through this Editor take effect only when apply() is called. Its key string must
     * match the reader's, here downloadPreviewFiles.
     */
    public static final class Editor extends EditorHelper<Editor> {
        Editor(SharedPreferences preferences) {
            super(preferences);
        }

        public BooleanPrefEditorField<Editor> downloadPreviewFiles() {
            return booleanField("downloadPreviewFiles");
        }
    }
}
