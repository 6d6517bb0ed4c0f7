/*
 * Stores one string under the key lastLocalUploadFolderPath in the app's default shared
 * preferences. It is read through the field from lastLocalUploadFolderPath() and written through
 * the editor from edit(), and it reads as an empty string until set.
 */
package com.lanvilor.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.androidannotations.api.sharedpreferences.EditorHelper;
import org.androidannotations.api.sharedpreferences.SharedPreferencesHelper;
import org.androidannotations.api.sharedpreferences.StringPrefEditorField;
import org.androidannotations.api.sharedpreferences.StringPrefField;

public final class LastUploadFolderPrefs extends SharedPreferencesHelper {
  public LastUploadFolderPrefs(Context context) {
    super(PreferenceManager.getDefaultSharedPreferences(context));
  }

  public StringPrefField lastLocalUploadFolderPath() {
    return stringField("lastLocalUploadFolderPath", "");
  }

  /**
   * Each call returns a new editor, and changes are written only when that editor's apply() runs.
   */
  public LastUploadFolderEditor edit() {
    return new LastUploadFolderEditor(getSharedPreferences());
  }

  public static final class LastUploadFolderEditor extends EditorHelper<LastUploadFolderEditor> {
    LastUploadFolderEditor(SharedPreferences preferences) {
      super(preferences);
    }

    public StringPrefEditorField<LastUploadFolderEditor> lastLocalUploadFolderPath() {
      return stringField("lastLocalUploadFolderPath");
    }
  }
}
