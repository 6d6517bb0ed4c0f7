/*
 * Stores playback options in a private PlayerPrefs file: a shuffle switch defaulting to false and
 * an int read through repearMode. Both are written through the chained Editor.
 */
package com.lanvilor.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import org.androidannotations.api.sharedpreferences.BooleanPrefEditorField;
import org.androidannotations.api.sharedpreferences.BooleanPrefField;
import org.androidannotations.api.sharedpreferences.EditorHelper;
import org.androidannotations.api.sharedpreferences.IntPrefEditorField;
import org.androidannotations.api.sharedpreferences.IntPrefField;
import org.androidannotations.api.sharedpreferences.SharedPreferencesHelper;

public final class PlayerPrefs extends SharedPreferencesHelper {
    public PlayerPrefs(Context context) {
        super(context.getSharedPreferences("PlayerPrefs", Context.MODE_PRIVATE));
    }

    public Editor edit() {
        return new Editor(getSharedPreferences());
    }

    public BooleanPrefField isShuffleMode() {
        return booleanField("isShuffleMode", false);
    }

    /**
     * Returns 1, not 0, when nothing is stored. The key string repearMode must stay identical in
     * the Editor or saved values are never read back.
     */
    public IntPrefField repearMode() {
        return intField("repearMode", 1);
    }

    public static final class Editor extends EditorHelper<Editor> {
        Editor(SharedPreferences preferences) {
            super(preferences);
        }

        public BooleanPrefEditorField<Editor> isShuffleMode() {
            return booleanField("isShuffleMode");
        }

        public IntPrefEditorField<Editor> repearMode() {
            return intField("repearMode");
        }
    }
}
