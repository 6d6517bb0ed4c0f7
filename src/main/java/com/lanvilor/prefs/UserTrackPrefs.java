/*
 * Keeps one long, lastSendTime, in a private preferences file named UserTrackPrefs; it reads 0L
 * until written and is written through the editor from edit(). PrefsHolder builds a shared
 * instance during its warm-up.
 */
package com.lanvilor.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import org.androidannotations.api.sharedpreferences.EditorHelper;
import org.androidannotations.api.sharedpreferences.LongPrefEditorField;
import org.androidannotations.api.sharedpreferences.LongPrefField;
import org.androidannotations.api.sharedpreferences.SharedPreferencesHelper;

public final class UserTrackPrefs extends SharedPreferencesHelper {
  public UserTrackPrefs(Context context) {
    super(context.getSharedPreferences("UserTrackPrefs", Context.MODE_PRIVATE));
  }

  public LongPrefField lastSendTime() {
    return longField("lastSendTime", 0L);
  }

  public UserTrackEditor edit() {
    // Returns a new editor on each call, and the value is saved only when that editor's apply()
    // runs.
    return new UserTrackEditor(getSharedPreferences());
  }

  public static final class UserTrackEditor extends EditorHelper<UserTrackEditor> {
    UserTrackEditor(SharedPreferences preferences) {
      super(preferences);
    }

    public LongPrefEditorField<UserTrackEditor> lastSendTime() {
      return longField("lastSendTime");
    }
  }
}
