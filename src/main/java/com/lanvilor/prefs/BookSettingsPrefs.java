/*
 * Keeps reader display settings in a private preferences file named BookSettingsPrefs: a text
 * style number, a brightness value and two switches. Each getter returns a field bound to one key
 * and its default. edit() returns an Editor whose fields write the same key strings, so the keys
 * in both halves must match or writes land where reads never look.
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

public final class BookSettingsPrefs extends SharedPreferencesHelper {
    public BookSettingsPrefs(Context context) {
        super(context.getSharedPreferences("BookSettingsPrefs", Context.MODE_PRIVATE));
    }

    public IntPrefField bookTextStyle() {
        return intField("bookTextStyle", 0);
    }

    /**
     * Defaults to -1 when no brightness has been saved, while bookTextStyle defaults to 0.
     */
    public IntPrefField brightness() {
        return intField("brightness", -1);
    }

    public Editor edit() {
        return new Editor(getSharedPreferences());
    }

    /**
     * Defaults to true, as useVolumeKeys does, so both switches read on until something else is
     * stored.
     */
    public BooleanPrefField useSystemBrightness() {
        return booleanField("useSystemBrightness", true);
    }

    public BooleanPrefField useVolumeKeys() {
        return booleanField("useVolumeKeys", true);
    }

    public static final class Editor extends EditorHelper<Editor> {
        Editor(SharedPreferences preferences) {
            super(preferences);
        }

        public IntPrefEditorField<Editor> bookTextStyle() {
            return intField("bookTextStyle");
        }

        public IntPrefEditorField<Editor> brightness() {
            return intField("brightness");
        }

        public BooleanPrefEditorField<Editor> useSystemBrightness() {
            return booleanField("useSystemBrightness");
        }

        public BooleanPrefEditorField<Editor> useVolumeKeys() {
            return booleanField("useVolumeKeys");
        }
    }
}
