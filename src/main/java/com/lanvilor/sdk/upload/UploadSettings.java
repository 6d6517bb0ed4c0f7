/*
 * Loads upload tuning values from a private SharedPreferences file when constructed and writes
 * them back with persist: the maximum segment size, the progress reporting step, and limits on how
 * many uploads run at once, both overall and per upload type. Per-type entries live in a map keyed
 * by type string, which is stored as one JSON string through Gson. Every method that reads or
 * changes the settings holds the instance lock.
 */
package com.lanvilor.sdk.upload;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;

public class UploadSettings {
  /**
   * These initial values are replaced in the constructor by the stored values, which fall back to
   * the same defaults: 32 MiB = 33,554,432 bytes and 512 KiB = 524,288 bytes.
   */
  public int segmentSizeMax = 1024 * 1024 * 32; /* 32Mb */
  public int progressUpdateDelta = 1024 * 512; /* 512Kb */
  public int activeMaxAll = 1;
  public int activeMaxDefault = 1;
  public TypeLimitMap typeLimits = new TypeLimitMap();
  private final SharedPreferences preferences;

  public UploadSettings(Context context) {
    preferences = context.getSharedPreferences("4shared.upload.service", Context.MODE_PRIVATE);
    synchronized (this) {
      segmentSizeMax = preferences.getInt("segment.size.max", 1024 * 1024 * 32 /* 32Mb */);
      progressUpdateDelta = preferences.getInt("progress.update.delta", 1024 * 512 /* 512Kb */);
      activeMaxAll = preferences.getInt("uploads.active.max.all", 1);
      activeMaxDefault = preferences.getInt("uploads.active.max.type.default", 1);
      String json = preferences.getString("uploads.active.max.type", null);
      // When the key is absent (null) or holds an empty string, no per-type limits are stored and
      // the map is emptied.
      if (!TextUtils.isEmpty(json)) {
        typeLimits = new Gson().fromJson(json, TypeLimitMap.class);
      } else {
        typeLimits.clear();
      }
    }
  }

  /**
   * A type's own limit is returned only when it is positive. An unknown type, or an entry left at
   * its initial 0, falls back to activeMaxDefault: a type with maxActive 3 gives 3, while one with
   * 0 gives 1 under the defaults.
   */
  public int getTypeMaxActive(String type) {
    synchronized (this) {
      TypeLimit limit = typeLimits.get(type);
      if (limit != null) {
        int r = limit.getMaxActive();
        if (r > 0) {
          return r;
        }
      }

      synchronized (this) {
        return activeMaxDefault;
      }
    }
  }

  /**
   * Serializes the whole type map on every call. apply writes the file asynchronously.
   */
  public synchronized void persist() {
    preferences.edit()
        .putInt("segment.size.max", segmentSizeMax)
        .putInt("progress.update.delta", progressUpdateDelta)
        .putInt("uploads.active.max.all", activeMaxAll)
        .putInt("uploads.active.max.type.default", activeMaxDefault)
        .putString("uploads.active.max.type", new Gson().toJson(typeLimits))
        .apply();
  }

  /**
   * Adds an entry with maxActive 0 and enabled false only when the type is missing, and leaves
   * existing entries untouched. Unlike setTypeEnabled, it does not persist.
   */
  public synchronized void ensureType(String uploadTypeBinaryDesc, String app) {
    TypeLimit limit = typeLimits.get(uploadTypeBinaryDesc);
    if (limit == null) {
      limit = new TypeLimit();
      typeLimits.put(uploadTypeBinaryDesc, limit);
    }
  }

  public synchronized void setTypeEnabled(String type, boolean enabled) {
    TypeLimit limit = typeLimits.get(type);
    if (limit != null) {
      limit.setEnabled(enabled);
    } else {
      limit = new TypeLimit();
      limit.setEnabled(enabled);
      typeLimits.put(type, limit);
    }
    // The change is written out immediately, together with all other current settings.
    persist();
  }

  public static class TypeLimitMap extends HashMap<String, TypeLimit> {
    private TypeLimitMap() {
    }
  }

  public class TypeLimit implements Serializable {
    private int maxActive = 0;
    private boolean enabled = false;

    public int getMaxActive() {
      return maxActive;
    }

    public boolean isEnabled() {
      return enabled;
    }

    public void setMaxActive(int maxActive) {
      this.maxActive = maxActive;
    }

    public void setEnabled(boolean enabled) {
      this.enabled = enabled;
    }
  }
}
