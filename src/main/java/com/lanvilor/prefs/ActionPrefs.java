/*
 * Typed accessors over the app's default shared preferences for a current action number and an
 * always-use flag. Reads go through the returned field objects, which fall back to their defaults
 * when a key is absent. Writes go through edit(), whose Editor returns itself from each field's
 * put, so several writes can be chained before apply().
 */
package com.lanvilor.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.androidannotations.api.sharedpreferences.BooleanPrefEditorField;
import org.androidannotations.api.sharedpreferences.BooleanPrefField;
import org.androidannotations.api.sharedpreferences.EditorHelper;
import org.androidannotations.api.sharedpreferences.IntPrefEditorField;
import org.androidannotations.api.sharedpreferences.IntPrefField;
import org.androidannotations.api.sharedpreferences.SharedPreferencesHelper;

public final class ActionPrefs extends SharedPreferencesHelper {
    public ActionPrefs(Context context) {
        super(PreferenceManager.getDefaultSharedPreferences(context));
    }

    /**
     * Reads -1 when no action has been stored yet. isUseAlways reads false in the same case.
     */
    public IntPrefField currentAction() {
        return intField("currentAction", -1);
    }

    public Editor edit() {
        return new Editor(getSharedPreferences());
    }

    public BooleanPrefField isUseAlways() {
        return booleanField("isUseAlways", false);
    }

    public static final class Editor extends EditorHelper<Editor> {
        Editor(SharedPreferences preferences) {
            super(preferences);
        }

        public IntPrefEditorField<Editor> currentAction() {
            return intField("currentAction");
        }

        public BooleanPrefEditorField<Editor> isUseAlways() {
            return booleanField("isUseAlways");
        }
    }
}
