/*
 * Records tip-related flags, counters and a time in a private preferences file named TipsPrefs,
 * separate from the default store. The TipsPrefs methods read each key with a default, and the
 * editor from edit() writes the same keys. PrefsHolder builds one shared instance of this class
 * during its warm-up.
 */
package com.lanvilor.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import org.androidannotations.api.sharedpreferences.BooleanPrefEditorField;
import org.androidannotations.api.sharedpreferences.BooleanPrefField;
import org.androidannotations.api.sharedpreferences.EditorHelper;
import org.androidannotations.api.sharedpreferences.IntPrefEditorField;
import org.androidannotations.api.sharedpreferences.IntPrefField;
import org.androidannotations.api.sharedpreferences.LongPrefEditorField;
import org.androidannotations.api.sharedpreferences.LongPrefField;
import org.androidannotations.api.sharedpreferences.SharedPreferencesHelper;

public final class TipsPrefs extends SharedPreferencesHelper {
  public TipsPrefs(Context context) {
    // MODE_PRIVATE keeps the file to this app. If the file name changes, every stored tip value
    // reads back as its default.
    super(context.getSharedPreferences("TipsPrefs", Context.MODE_PRIVATE));
  }

  public IntPrefField my4sharedOpeningsCount() {
    // The two int counters, this one and rootFilesCount, read 0 until written. Because they are
    // ints, writing either with another type makes later reads throw.
    return intField("my4sharedOpeningsCount", 0);
  }

  public BooleanPrefField searchLongTapped() {
    // Every boolean key here reads false until set to true, so a fresh install or a cleared file
    // sees all of them as false.
    return booleanField("searchLongTapped", false);
  }

  public BooleanPrefField shareFolderClicked() {
    return booleanField("shareFolderClicked", false);
  }

  public BooleanPrefField addedToAccount() {
    return booleanField("addedToAccount", false);
  }

  public BooleanPrefField addedToFavorites() {
    return booleanField("addedToFavorites", false);
  }

  public BooleanPrefField feedTabActive() {
    return booleanField("feedTabActive", false);
  }

  public BooleanPrefField uploadFileClicked() {
    return booleanField("uploadFileClicked", false);
  }

  public IntPrefField rootFilesCount() {
    return intField("rootFilesCount", 0);
  }

  public BooleanPrefField uploadCameraMenuClicked() {
    return booleanField("uploadCameraMenuClicked", false);
  }

  public BooleanPrefField userIsNew() {
    return booleanField("userIsNew", false);
  }

  public LongPrefField lastTipShown() {
    // Read as a long with default 0L, so code comparing against it sees zero when no time was ever
    // stored.
    return longField("lastTipShown", 0L);
  }

  public TipsPrefsEditor edit() {
    // Builds a new editor each time; the puts from one editor are written together when its
    // apply() runs.
    return new TipsPrefsEditor(getSharedPreferences());
  }

  /**
   * Every editor method binds the same key string as the reader of the same name.
   */
  public static final class TipsPrefsEditor extends EditorHelper<TipsPrefsEditor> {
    TipsPrefsEditor(SharedPreferences preferences) {
      super(preferences);
    }

    public IntPrefEditorField<TipsPrefsEditor> my4sharedOpeningsCount() {
      return intField("my4sharedOpeningsCount");
    }

    public BooleanPrefEditorField<TipsPrefsEditor> searchLongTapped() {
      return booleanField("searchLongTapped");
    }

    public BooleanPrefEditorField<TipsPrefsEditor> shareFolderClicked() {
      return booleanField("shareFolderClicked");
    }

    public BooleanPrefEditorField<TipsPrefsEditor> addedToAccount() {
      return booleanField("addedToAccount");
    }

    public BooleanPrefEditorField<TipsPrefsEditor> addedToFavorites() {
      return booleanField("addedToFavorites");
    }

    public BooleanPrefEditorField<TipsPrefsEditor> feedTabActive() {
      return booleanField("feedTabActive");
    }

    public BooleanPrefEditorField<TipsPrefsEditor> uploadFileClicked() {
      return booleanField("uploadFileClicked");
    }

    public IntPrefEditorField<TipsPrefsEditor> rootFilesCount() {
      return intField("rootFilesCount");
    }

    public BooleanPrefEditorField<TipsPrefsEditor> uploadCameraMenuClicked() {
      return booleanField("uploadCameraMenuClicked");
    }

    public BooleanPrefEditorField<TipsPrefsEditor> userIsNew() {
      return booleanField("userIsNew");
    }

    public LongPrefEditorField<TipsPrefsEditor> lastTipShown() {
      return longField("lastTipShown");
    }
  }
}
