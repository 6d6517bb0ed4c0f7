/*
 * Keeps notification switches in a private NotificationsPrefs file: two default to true and one,
 * wasGotten, defaults to false. Readers return key-bound fields with those defaults, and the
 * Editor writes the same keys, chained and applied as one change.
 */
package com.lanvilor.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import org.androidannotations.api.sharedpreferences.BooleanPrefEditorField;
import org.androidannotations.api.sharedpreferences.BooleanPrefField;
import org.androidannotations.api.sharedpreferences.EditorHelper;
import org.androidannotations.api.sharedpreferences.SharedPreferencesHelper;

public final class NotificationsPrefs extends SharedPreferencesHelper {
    public NotificationsPrefs(Context context) {
        super(context.getSharedPreferences("NotificationsPrefs", Context.MODE_PRIVATE));
    }

    public Editor edit() {
        return new Editor(getSharedPreferences());
    }

    public BooleanPrefField sharedItemsNotificationsEnabled() {
        return booleanField("sharedItemsNotificationsEnabled", true);
    }

    public BooleanPrefField useSound() {
        return booleanField("useSound", true);
    }

    /**
     * Reads false until something is stored, so a fresh install reads false here while the other
     * two read true.
     */
    public BooleanPrefField wasGotten() {
        return booleanField("wasGotten", false);
    }

    /**
     * Each field returns this Editor after put, so several switches can be set before apply().
     */
    public static final class Editor extends EditorHelper<Editor> {
        Editor(SharedPreferences preferences) {
            super(preferences);
        }

        public BooleanPrefEditorField<Editor> sharedItemsNotificationsEnabled() {
            return booleanField("sharedItemsNotificationsEnabled");
        }

        public BooleanPrefEditorField<Editor> useSound() {
            return booleanField("useSound");
        }

        public BooleanPrefEditorField<Editor> wasGotten() {
            return booleanField("wasGotten");
        }
    }
}
