/*
 * Stores an int view mode in a preferences file named after the passed Context's class, so each
 * calling class gets its own file and value.
 */
package com.lanvilor.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import org.androidannotations.api.sharedpreferences.EditorHelper;
import org.androidannotations.api.sharedpreferences.IntPrefEditorField;
import org.androidannotations.api.sharedpreferences.IntPrefField;
import org.androidannotations.api.sharedpreferences.SharedPreferencesHelper;

/**
 * Preferences for storing favorites mode
 */
public final class FavoritesPrefs extends SharedPreferencesHelper {
    public FavoritesPrefs(Context context) {
        // getLocalClassName is static because it runs inside the super call, before the object
        // exists.
        super(context.getSharedPreferences(getLocalClassName(context) + "_FavoritesPref", Context.MODE_PRIVATE));
    }

    // Class name of the context without the leading package name.
    private static String getLocalClassName(Context context) {
        String packageName = context.getPackageName();
        String name = context.getClass().getName();
        int length = packageName.length();
        // The package and its dot are cut only when the name goes on past the package with a dot.
        // Package com.lanvilor with class com.lanvilor.ui.Main gives ui.Main and file
        // ui.Main_FavoritesPref, while com.lanvilorx.Main stays whole.
        if (name.startsWith(packageName) && name.length() > length && name.charAt(length) == '.') {
            length++;
            name = name.substring(length);
        }
        return name;
    }

    public Editor edit() {
        return new Editor(getSharedPreferences());
    }

    public IntPrefField viewMode() {
        return intField("viewMode", 0);
    }

    public static final class Editor extends EditorHelper<Editor> {
        Editor(SharedPreferences preferences) {
            super(preferences);
        }

        public IntPrefEditorField<Editor> viewMode() {
            return intField("viewMode");
        }
    }
}
