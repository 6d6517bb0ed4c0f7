/*
 * Gives typed access to keys in the app's default shared preferences through the
 * AndroidAnnotations helpers. Each AppPrefs method returns a field bound to one key and its
 * default, for reading, and edit() returns an AppPrefsEditor whose methods bind the same key
 * names, for writing. A reader and its editor method match only through the key string, so
 * renaming one side alone splits reads from writes. PrefsProvider.getDefaultPrefs,
 * LastUploadFolderPrefs and ShowFromSecondFramePrefs use this same store, so all their key names
 * share one namespace.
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
import org.androidannotations.api.sharedpreferences.LongPrefEditorField;
import org.androidannotations.api.sharedpreferences.LongPrefField;
import org.androidannotations.api.sharedpreferences.SharedPreferencesHelper;
import org.androidannotations.api.sharedpreferences.StringPrefEditorField;
import org.androidannotations.api.sharedpreferences.StringPrefField;

public final class AppPrefs extends SharedPreferencesHelper {
  public AppPrefs(Context context) {
    // Bound to the default shared preferences of the given context, not to a named file.
    super(PreferenceManager.getDefaultSharedPreferences(context));
  }

  public BooleanPrefField isRunAfterUpdate() {
    // Reads false until a true value has been written under this key.
    return booleanField("isRunAfterUpdate", false);
  }

  public BooleanPrefField isSetingsUpdate() {
    return booleanField("isSetingsUpdate", false);
  }

  public StringPrefField lastAppVersion() {
    // Returns an empty string, not null, when the key is absent.
    return stringField("lastAppVersion", "");
  }

  public LongPrefField lastSendEventActiveUser() {
    // Like the other long fields here, this reads 0L until it is first written.
    return longField("lastSendEventActiveUser", 0L);
  }

  public LongPrefField lastTimeUpdateJsCount() {
    return longField("lastTimeUpdateJsCount", 0L);
  }

  /**
   * This method and getAdVideoPreviewSkip use key names that differ from their method names, and
   * AppPrefsEditor has no method for either key.
   */
  public BooleanPrefField getAdVideoPreviewDuration() {
    // Whether the video ad preview has a duration setting that needs the server properties.
    return booleanField("adVideoPreviewDurationEnabled", false);
  }

  public BooleanPrefField getAdVideoPreviewSkip() {
    // Set true once the properties holding the preview skip time were loaded.
    return booleanField("adVideoPreviewSkipLoaded", false);
  }

  public BooleanPrefField isScanningSdCard() {
    return booleanField("isScanningSdCard", false);
  }

  public LongPrefField firstCollectionTime() {
    return longField("firstCollectionTime", 0L);
  }

  public LongPrefField lastCollectionTime() {
    return longField("lastCollectionTime", 0L);
  }

  public LongPrefField lastFreeSpace() {
    return longField("lastFreeSpace", 0L);
  }

  public LongPrefField appDaysCounter() {
    return longField("appDaysCounter", 0L);
  }

  public LongPrefField lastTimeClickAppwallCloudButton() {
    return longField("lastTimeClickAppwallCloudButton", 0L);
  }

  public StringPrefField keyStore() {
    return stringField("keyStore", "");
  }

  public BooleanPrefField isEnabledAppsee() {
    return booleanField("isEnabledAppsee", false);
  }

  public BooleanPrefField isInitAppsee() {
    return booleanField("isInitAppsee", false);
  }

  public IntPrefField appOpenedCounter() {
    // Stored as an int; the platform's getInt throws ClassCastException if this key was written
    // with another type.
    return intField("appOpenedCounter", 0);
  }

  public LongPrefField lastBarShownTime() {
    return longField("lastBarShownTime", 0L);
  }

  public AppPrefsEditor edit() {
    // Each call builds a new editor over the same store, so puts made through separate edit()
    // calls are not grouped into one write.
    return new AppPrefsEditor(getSharedPreferences());
  }

  /**
   * Chains typed puts by key; nothing is written until the editor's apply(), inherited from
   * EditorHelper, runs.
   */
  public static final class AppPrefsEditor extends EditorHelper<AppPrefsEditor> {
    AppPrefsEditor(SharedPreferences preferences) {
      super(preferences);
    }

    public BooleanPrefEditorField<AppPrefsEditor> isRunAfterUpdate() {
      return booleanField("isRunAfterUpdate");
    }

    public BooleanPrefEditorField<AppPrefsEditor> isSetingsUpdate() {
      return booleanField("isSetingsUpdate");
    }

    public StringPrefEditorField<AppPrefsEditor> lastAppVersion() {
      return stringField("lastAppVersion");
    }

    public LongPrefEditorField<AppPrefsEditor> lastSendEventActiveUser() {
      return longField("lastSendEventActiveUser");
    }

    public LongPrefEditorField<AppPrefsEditor> lastTimeUpdateJsCount() {
      return longField("lastTimeUpdateJsCount");
    }

    public BooleanPrefEditorField<AppPrefsEditor> isScanningSdCard() {
      return booleanField("isScanningSdCard");
    }

    public LongPrefEditorField<AppPrefsEditor> firstCollectionTime() {
      return longField("firstCollectionTime");
    }

    public LongPrefEditorField<AppPrefsEditor> lastCollectionTime() {
      return longField("lastCollectionTime");
    }

    public LongPrefEditorField<AppPrefsEditor> lastFreeSpace() {
      return longField("lastFreeSpace");
    }

    public LongPrefEditorField<AppPrefsEditor> appDaysCounter() {
      return longField("appDaysCounter");
    }

    public LongPrefEditorField<AppPrefsEditor> lastTimeClickAppwallCloudButton() {
      return longField("lastTimeClickAppwallCloudButton");
    }

    public StringPrefEditorField<AppPrefsEditor> keyStore() {
      return stringField("keyStore");
    }

    public BooleanPrefEditorField<AppPrefsEditor> isEnabledAppsee() {
      return booleanField("isEnabledAppsee");
    }

    public BooleanPrefEditorField<AppPrefsEditor> isInitAppsee() {
      return booleanField("isInitAppsee");
    }

    public IntPrefEditorField<AppPrefsEditor> appOpenedCounter() {
      return intField("appOpenedCounter");
    }

    public LongPrefEditorField<AppPrefsEditor> lastBarShownTime() {
      return longField("lastBarShownTime");
    }
  }
}
