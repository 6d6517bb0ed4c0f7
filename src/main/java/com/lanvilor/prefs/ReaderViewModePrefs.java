/*
 * Keeps one int, the reader view mode, in its own private ReaderViewMode preferences file rather
 * than the default store; it reads 1 until written.
 */
package com.lanvilor.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import org.androidannotations.api.sharedpreferences.EditorHelper;
import org.androidannotations.api.sharedpreferences.IntPrefEditorField;
import org.androidannotations.api.sharedpreferences.IntPrefField;
import org.androidannotations.api.sharedpreferences.SharedPreferencesHelper;

public final class ReaderViewModePrefs extends SharedPreferencesHelper {
  public ReaderViewModePrefs(Context context) {
    super(context.getSharedPreferences("ReaderViewMode", Context.MODE_PRIVATE));
  }

  public IntPrefField viewMode() {
    // The stored key is the string getViewMode, and the editor must use the same string for its
    // writes to reach this field.
    return intField("getViewMode", 1);
  }

  public ReaderViewModeEditor edit() {
    return new ReaderViewModeEditor(getSharedPreferences());
  }

  public static final class ReaderViewModeEditor extends EditorHelper<ReaderViewModeEditor> {
    ReaderViewModeEditor(SharedPreferences preferences) {
      super(preferences);
    }

    public IntPrefEditorField<ReaderViewModeEditor> viewMode() {
      return intField("getViewMode");
    }
  }
}
