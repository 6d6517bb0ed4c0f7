/*
 * Remembers, in a private LastPositionsPrefs file, a folder id and a list position for two
 * separate listings, so each can be restored on its own. Folder ids default to an empty string and
 * positions to zero. The Editor writes the same four keys.
 */
package com.lanvilor.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import org.androidannotations.api.sharedpreferences.EditorHelper;
import org.androidannotations.api.sharedpreferences.IntPrefEditorField;
import org.androidannotations.api.sharedpreferences.IntPrefField;
import org.androidannotations.api.sharedpreferences.SharedPreferencesHelper;
import org.androidannotations.api.sharedpreferences.StringPrefEditorField;
import org.androidannotations.api.sharedpreferences.StringPrefField;

public final class LastPositionsPrefs extends SharedPreferencesHelper {
    public LastPositionsPrefs(Context context) {
        super(context.getSharedPreferences("LastPositionsPrefs", Context.MODE_PRIVATE));
    }

    public Editor edit() {
        return new Editor(getSharedPreferences());
    }

    /**
     * An empty string comes back when no id has been saved for this listing.
     */
    public StringPrefField lastMyFilesFolderId() {
        return stringField("lastMyFilesFolderId", "");
    }

    /**
     * Zero when unset, as is lastSharedWithMePosition.
     */
    public IntPrefField lastMyFilesPosition() {
        return intField("lastMyFilesPosition", 0);
    }

    public StringPrefField lastSharedWithMeFolderId() {
        return stringField("lastSharedWithMeFolderId", "");
    }

    public IntPrefField lastSharedWithMePosition() {
        return intField("lastSharedWithMePosition", 0);
    }

    public static final class Editor extends EditorHelper<Editor> {
        Editor(SharedPreferences preferences) {
            super(preferences);
        }

        public StringPrefEditorField<Editor> lastMyFilesFolderId() {
            return stringField("lastMyFilesFolderId");
        }

        /**
         * Putting a folder id and its position in one chained edit applies them together, so the
         * pair stays consistent.
         */
        public IntPrefEditorField<Editor> lastMyFilesPosition() {
            return intField("lastMyFilesPosition");
        }

        public StringPrefEditorField<Editor> lastSharedWithMeFolderId() {
            return stringField("lastSharedWithMeFolderId");
        }

        public IntPrefEditorField<Editor> lastSharedWithMePosition() {
            return intField("lastSharedWithMePosition");
        }
    }
}
