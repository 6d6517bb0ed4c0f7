/*
 * Typed reads from the app's private "AppSettings" preference file. Each lookup first tries a
 * country-qualified variant of the requested key and falls back to the plain key; get then routes
 * on the requested class to the matching typed getter.
 */
package app.prefs;

import android.content.Context;

import com.lanvilor.prefs.SharedPreferencesWrapper;
import com.lanvilor.prefs.StringArrayHolder;
import com.lanvilor.utils.AppContext;
import com.lanvilor.utils.CountryUtils;

import java.util.Locale;

public class AppSettings extends SharedPreferencesWrapper {

    public AppSettings() {
        super("AppSettings", AppContext.getContext().getSharedPreferences("AppSettings", Context.MODE_PRIVATE));
    }

    // Prefers the country-specific key when such a value is stored.
    @Override
    public String getKeyFromBuilder(StringArrayHolder fields) {
        // The variant key adds the lower-cased country code. Locale.ROOT keeps the lower-casing
        // the same whatever the device locale is.
        String countryKey = super.getKeyFromBuilder(createKeyBuilder(fields, CountryUtils.getCountryCode().toLowerCase(Locale.ROOT)));
        if (contains(countryKey)) {
            return countryKey;
        }
        return super.getKeyFromBuilder(fields);
    }

    /**
     * Only String, Integer, Long, Float and Boolean are handled, and any other class throws. For
     * the numeric and boolean types def is unboxed, so it must not be null.
     */
    @SuppressWarnings("unchecked")
    public <T> T get(StringArrayHolder key, Class<T> type, T def) {
        String keyString = getKeyFromBuilder(key);
        if (type == String.class) {
            return (T) super.getString(keyString, (String) def);
        } else if (type == Integer.class) {
            return (T) Integer.valueOf(super.getInt(keyString, (Integer) def));
        } else if (type == Long.class) {
            return (T) Long.valueOf(super.getLong(keyString, (Long) def));
        } else if (type == Float.class) {
            return (T) Float.valueOf(super.getFloat(keyString, (Float) def));
        } else if (type == Boolean.class) {
            return (T) Boolean.valueOf(super.getBoolean(keyString, (Boolean) def));
        } else {
            throw new IllegalArgumentException();
        }
    }

    public <T> T getWithDefault(StringArrayHolder key, Class<T> type, T def) {
        return get(key, type, def);
    }
}
