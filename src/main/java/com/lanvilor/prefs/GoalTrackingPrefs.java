/*
 * Records, in a private file named GoalTrackingPrefs, whether a first file was added. The reader
 * defaults to false and the Editor writes the same key.
 */
package com.lanvilor.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import org.androidannotations.api.sharedpreferences.BooleanPrefEditorField;
import org.androidannotations.api.sharedpreferences.BooleanPrefField;
import org.androidannotations.api.sharedpreferences.EditorHelper;
import org.androidannotations.api.sharedpreferences.SharedPreferencesHelper;

public final class GoalTrackingPrefs extends SharedPreferencesHelper {
    public GoalTrackingPrefs(Context context) {
        super(context.getSharedPreferences("GoalTrackingPrefs", Context.MODE_PRIVATE));
    }

    public Editor edit() {
        return new Editor(getSharedPreferences());
    }

    /**
     * Reads false until something is stored under firstFileAdded.
     */
    public BooleanPrefField firstFileAdded() {
        return booleanField("firstFileAdded", false);
    }

    /**
     * Values put through this Editor are saved only once apply() is called on it.
     */
    public static final class Editor extends EditorHelper<Editor> {
        Editor(SharedPreferences preferences) {
            super(preferences);
        }

        public BooleanPrefEditorField<Editor> firstFileAdded() {
            return booleanField("firstFileAdded");
        }
    }
}
