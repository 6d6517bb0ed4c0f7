/*
 * Reads a data collection flag once, at construction, and keeps it in memory. The flag comes from
 * a per-key SharedPreferences file, which is in device protected storage on API 24 and higher. If
 * that file has no stored value, the flag comes from the app manifest meta-data, and otherwise it
 * is true. The constructor must set context and preferences before it calls initializeEnabled,
 * because that method reads both. Nothing in this class writes the preference, so the cached value
 * never changes after construction.
 */
package app.settings;

import com.google.firebase.events.Publisher;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.content.ContextCompat;

/**
 * The persisted data collection state for Firebase dependencies.
 */
public class DataCollectionConfig {

  private final Context context;
  private final Publisher options;
  private final SharedPreferences preferences;
  private boolean dataCollectionEnabled;

  public DataCollectionConfig(Context context, String persistenceKey, Publisher options) {
    // On direct-boot capable devices read the preferences from device protected storage.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
      context = ContextCompat.createDeviceProtectedStorageContext(context);
    }

    // On API 24 and higher this is the device protected context, so the package manager lookup in
    // initializeEnabled also goes through it.
    this.context = context;
    preferences =
        context.getSharedPreferences(
            "com.google.firebase.common.prefs:" + persistenceKey, Context.MODE_PRIVATE);
    this.options = options;
    // This call must stay last in the constructor, because initializeEnabled reads the context and
    // preferences fields set above.
    this.dataCollectionEnabled = initializeEnabled();
  }

  /** Returns the dataCollectionEnabled value for the Firebase application. */
  public synchronized boolean isDataCollectionEnabled() {
    return dataCollectionEnabled;
  }

  /**
   * The flag is taken from the first source that has it: the stored preference, then the manifest
   * meta-data key, then true.
   */
  private boolean initializeEnabled() {
    boolean dataCollectionEnabled = true;
    // Prefer the previously stored value (if available).
    if (preferences.contains("firebase_data_collection_default_enabled")) {
      dataCollectionEnabled =
          preferences.getBoolean("firebase_data_collection_default_enabled", true);
    } else {
      try {
        PackageManager packageManager = context.getPackageManager();
        if (packageManager != null) {
          ApplicationInfo applicationInfo =
              packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
          if (applicationInfo != null
              && applicationInfo.metaData != null
              && applicationInfo.metaData.containsKey("firebase_data_collection_default_enabled")) {
            dataCollectionEnabled =
                applicationInfo.metaData.getBoolean("firebase_data_collection_default_enabled");
          }
        }
      } catch (PackageManager.NameNotFoundException e) {
        // If the package name cannot be resolved, the flag falls back to enabled.
        dataCollectionEnabled = true;
      }
    }

    return dataCollectionEnabled;
  }
}
