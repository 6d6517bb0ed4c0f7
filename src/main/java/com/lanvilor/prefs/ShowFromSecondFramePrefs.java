/*
 * Stores one boolean, showFromSecondFrame, in the app's default shared preferences, so the key
 * shares a namespace with AppPrefs; it reads false until written.
 */
package com.lanvilor.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.androidannotations.api.sharedpreferences.BooleanPrefEditorField;
import org.androidannotations.api.sharedpreferences.BooleanPrefField;
import org.androidannotations.api.sharedpreferences.EditorHelper;
import org.androidannotations.api.sharedpreferences.SharedPreferencesHelper;

public final class ShowFromSecondFramePrefs extends SharedPreferencesHelper {
  public ShowFromSecondFramePrefs(Context context) {
    super(PreferenceManager.getDefaultSharedPreferences(context));
  }

  public BooleanPrefField showFromSecondFrame() {
    return booleanField("showFromSecondFrame", false);
  }

  public ShowFromSecondFrameEditor edit() {
    // Each call builds a fresh editor, and its put takes effect only once apply() runs on that
    // editor.
    return new ShowFromSecondFrameEditor(getSharedPreferences());
  }

  /**
   * The editor field uses the same key string as the reader above.
   */
  public static final class ShowFromSecondFrameEditor extends EditorHelper<ShowFromSecondFrameEditor> {
    ShowFromSecondFrameEditor(SharedPreferences preferences) {
      super(preferences);
    }

    public BooleanPrefEditorField<ShowFromSecondFrameEditor> showFromSecondFrame() {
      return booleanField("showFromSecondFrame");
    }
  }
}
