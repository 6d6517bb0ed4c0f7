/*
 * Wraps a SharedPreferences store under a name. Every read goes straight to that store, while
 * writes collect in one editor shared by all callers of edit() and are saved only when saveEditor
 * later calls saveChanges. It also builds compound keys, joined with the separator from
 * getKeySeparator, and adds read helpers with fixed defaults.
 */
package com.lanvilor.prefs;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;

import app.async.Threads;
import app.dispatch.CleanupTask;
import com.lanvilor.utils.Log;
import com.lanvilor.utils.StringUtils;

import java.util.Map;
import java.util.Set;

public class SharedPreferencesWrapper implements SharedPreferences {

    private static final String TAG = "SharedPreferencesWrapper";
    private static final String KEY_SEPARATOR = ".";

    private final String name;
    private final SharedPreferences preferences;
    /**
     * Created by the first edit() and kept for the wrapper's lifetime, so puts from different
     * callers pile up in the same pending set until it is flushed.
     */
    private WrapperEditor editor;

    public SharedPreferencesWrapper(final String name, final SharedPreferences preferences) {
        this.name = name;
        this.preferences = preferences;
    }

    @Override
    @SuppressLint("CommitPrefEdits")
    public WrapperEditor edit() {
        if (editor == null) {
            synchronized (this) {
                // The second null check inside the lock stops two threads from creating separate
                // editors and losing one set of puts.
                if (editor == null) {
                    editor = new WrapperEditor(preferences.edit());
                }
            }
        }
        return editor;
    }

    /**
     * These OrZero and OrNull helpers return their stated default when the key is absent; a key
     * stored with another type still throws from the underlying getter.
     */
    public boolean getBooleanOrFalse(String key) {
        return getBoolean(key, false);
    }

    @Override
    public boolean contains(final String key) {
        return preferences.contains(key);
    }

    public float getFloatOrZero(final String key) {
        return getFloat(key, 0.0f);
    }

    public int getIntOrZero(final String key) {
        return getInt(key, 0);
    }

    public StringArrayHolder createKeyBuilder(StringArrayHolder parentBuilder, String... keys) {
        return new StringArrayHolder(parentBuilder, keys);
    }

    public StringArrayHolder createKeyBuilder(final String... keys) {
        return new StringArrayHolder(keys);
    }

    @Override
    public Map<String, ?> getAll() {
        return preferences.getAll();
    }

    @Override
    public boolean getBoolean(String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }

    @Override
    public float getFloat(String key, float defValue) {
        return preferences.getFloat(key, defValue);
    }

    @Override
    public int getInt(final String key, final int defValue) {
        return preferences.getInt(key, defValue);
    }

    @Override
    public long getLong(final String key, final long defValue) {
        return preferences.getLong(key, defValue);
    }

    @Override
    public String getString(final String key, final String defValue) {
        return preferences.getString(key, defValue);
    }

    @Override
    public Set<String> getStringSet(final String key, final Set<String> defValues) {
        return preferences.getStringSet(key, defValues);
    }

    public String getKeyFromBuilder(final StringArrayHolder holder) {
        // How the key is resolved is left to StringArrayHolder.firstMatch, which is given the
        // current separator.
        return holder.firstMatch(getKeySeparator());
    }

    public long getLongOrZero(final String key) {
        return getLong(key, 0);
    }

    public String getStringOrNull(final String key) {
        return getString(key, null);
    }

    public Set<String> getStringSetOrNull(final String key) {
        return getStringSet(key, null);
    }

    public final String joinKey(final String... keys) {
        // This method is final, but it takes its separator from the overridable getKeySeparator,
        // so a subclass changes joined keys by overriding that method alone.
        return StringUtils.joinStrings(getKeySeparator(), keys);
    }

    @Override
    public void registerOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener listener) {
        preferences.registerOnSharedPreferenceChangeListener(listener);
    }

    @Override
    public void unregisterOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener listener) {
        preferences.unregisterOnSharedPreferenceChangeListener(listener);
    }

    protected String getKeySeparator() {
        return KEY_SEPARATOR;
    }

    /**
     * An inner class so that saveChanges can log the owning wrapper's name. Each put returns
     * WrapperEditor itself, so chains keep access to extra methods such as putAll.
     */
    public class WrapperEditor implements SharedPreferences.Editor {

        private final SharedPreferences.Editor delegate;

        WrapperEditor(final SharedPreferences.Editor delegate) {
            this.delegate = delegate;
        }

        @Override
        public WrapperEditor clear() {
            delegate.clear();
            return this;
        }

        @Override
        public boolean commit() {
            // Returns true at once, before anything is saved, so the caller cannot learn whether
            // the later write worked.
            commitInBackground();
            return true;
        }

        public WrapperEditor putAll(Map<String, String> map) {
            // Every value is stored as a string, and a null map throws before any put is made.
            for (Map.Entry<String, String> entry : map.entrySet()) {
                putString(entry.getKey(), entry.getValue());
            }
            return this;
        }

        @Override
        public WrapperEditor putBoolean(final String key, final boolean value) {
            delegate.putBoolean(key, value);
            return this;
        }

        @Override
        public WrapperEditor putFloat(final String key, final float value) {
            delegate.putFloat(key, value);
            return this;
        }

        @Override
        public WrapperEditor putInt(final String key, final int value) {
            delegate.putInt(key, value);
            return this;
        }

        @Override
        public WrapperEditor putLong(final String key, final long value) {
            delegate.putLong(key, value);
            return this;
        }

        @Override
        public WrapperEditor putString(final String key, final String value) {
            delegate.putString(key, value);
            return this;
        }

        @Override
        public WrapperEditor putStringSet(final String key, final Set<String> values) {
            delegate.putStringSet(key, values);
            return this;
        }

        @Override
        public WrapperEditor remove(final String key) {
            delegate.remove(key);
            return this;
        }

        private void commitInBackground() {
            // Both commit() and apply() come here, and each call posts a new CleanupTask for this
            // editor with 1 as its second argument.
            Threads.postToMain(new CleanupTask(this, 1));
        }

        @Override
        public void apply() {
            commitInBackground();
        }

        private void saveChanges() {
            Log.info(TAG, "Save preferences: ", name);
            // The only place the pending changes are written; the boolean result of the delegate's
            // commit is not returned to anyone.
            delegate.commit();
        }

        /**
         * Static way to flush a given editor's pending changes synchronously through saveChanges.
         */
        public static void saveEditor(final WrapperEditor editor) {
            editor.saveChanges();
        }
    }
}
