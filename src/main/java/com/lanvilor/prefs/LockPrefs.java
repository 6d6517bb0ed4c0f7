/*
 * Keeps two strings in a private LockPrefs file, a hash and a user email, each read back as an
 * empty string when unset.
 */
package com.lanvilor.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import org.androidannotations.api.sharedpreferences.EditorHelper;
import org.androidannotations.api.sharedpreferences.SharedPreferencesHelper;
import org.androidannotations.api.sharedpreferences.StringPrefEditorField;
import org.androidannotations.api.sharedpreferences.StringPrefField;

public final class LockPrefs extends SharedPreferencesHelper {
    public LockPrefs(Context context) {
        super(context.getSharedPreferences("LockPrefs", Context.MODE_PRIVATE));
    }

    public Editor edit() {
        return new Editor(getSharedPreferences());
    }

    /**
     * Returns an empty string when no hash is stored under hashForLogout.
     */
    public StringPrefField hashForLogout() {
        return stringField("hashForLogout", "");
    }

    public StringPrefField userEmailForLogout() {
        return stringField("userEmailForLogout", "");
    }

    /**
     * Set both keys in one chained edit so the hash and email are applied together.
     */
    public static final class Editor extends EditorHelper<Editor> {
        Editor(SharedPreferences preferences) {
            super(preferences);
        }

        public StringPrefEditorField<Editor> hashForLogout() {
            return stringField("hashForLogout");
        }

        public StringPrefEditorField<Editor> userEmailForLogout() {
            return stringField("userEmailForLogout");
        }
    }
}
