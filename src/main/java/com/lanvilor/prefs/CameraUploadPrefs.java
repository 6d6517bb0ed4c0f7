/*
 * Holds camera upload settings in the default shared preferences, the same store ActionPrefs uses,
 * so these keys share one namespace with its keys. Reader methods hand back fields bound to a key
 * and a default. The nested Editor exposes write fields under identical key strings, chained
 * through EditorHelper and applied together.
 */
package com.lanvilor.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.androidannotations.api.sharedpreferences.BooleanPrefEditorField;
import org.androidannotations.api.sharedpreferences.BooleanPrefField;
import org.androidannotations.api.sharedpreferences.EditorHelper;
import org.androidannotations.api.sharedpreferences.LongPrefEditorField;
import org.androidannotations.api.sharedpreferences.LongPrefField;
import org.androidannotations.api.sharedpreferences.SharedPreferencesHelper;
import org.androidannotations.api.sharedpreferences.StringPrefEditorField;
import org.androidannotations.api.sharedpreferences.StringPrefField;

public final class CameraUploadPrefs extends SharedPreferencesHelper {
    public CameraUploadPrefs(Context context) {
        super(PreferenceManager.getDefaultSharedPreferences(context));
    }

    public BooleanPrefField cameraUploadActive() {
        return booleanField("cameraUploadActive", false);
    }

    public BooleanPrefField cameraUploadExistingFiles() {
        return booleanField("cameraUploadExistingFiles", false);
    }

    /**
     * Returns an empty string when no folder id has been saved; cameraUploadNetworkType behaves
     * the same way.
     */
    public StringPrefField cameraUploadFolderId() {
        return stringField("cameraUploadFolderId", "");
    }

    /**
     * Zero when unset. The value is stored as a long, and SharedPreferences throws
     * ClassCastException on read if the same key was written with another type.
     */
    public LongPrefField cameraUploadLastTimestamp() {
        return longField("cameraUploadLastTimestamp", 0L);
    }

    public StringPrefField cameraUploadNetworkType() {
        return stringField("cameraUploadNetworkType", "");
    }

    public BooleanPrefField cameraUploadPhotosOnly() {
        return booleanField("cameraUploadPhotosOnly", false);
    }

    /**
     * The only flag here that defaults to true; active, existing files and photos only all start
     * false.
     */
    public BooleanPrefField cameraUploadWifiOnly() {
        return booleanField("cameraUploadWifiOnly", true);
    }

    public Editor edit() {
        return new Editor(getSharedPreferences());
    }

    /**
     * Each method returns a field tied to this Editor, so calls chain, e.g.
     * edit().cameraUploadActive().put(true).cameraUploadWifiOnly().put(false).apply() writes both
     * keys in one change.
     */
    public static final class Editor extends EditorHelper<Editor> {
        Editor(SharedPreferences preferences) {
            super(preferences);
        }

        public BooleanPrefEditorField<Editor> cameraUploadActive() {
            return booleanField("cameraUploadActive");
        }

        public BooleanPrefEditorField<Editor> cameraUploadExistingFiles() {
            return booleanField("cameraUploadExistingFiles");
        }

        public StringPrefEditorField<Editor> cameraUploadFolderId() {
            return stringField("cameraUploadFolderId");
        }

        public LongPrefEditorField<Editor> cameraUploadLastTimestamp() {
            return longField("cameraUploadLastTimestamp");
        }

        public StringPrefEditorField<Editor> cameraUploadNetworkType() {
            return stringField("cameraUploadNetworkType");
        }

        public BooleanPrefEditorField<Editor> cameraUploadPhotosOnly() {
            return booleanField("cameraUploadPhotosOnly");
        }

        public BooleanPrefEditorField<Editor> cameraUploadWifiOnly() {
            return booleanField("cameraUploadWifiOnly");
        }
    }
}
