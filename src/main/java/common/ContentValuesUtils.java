package common;

import android.content.ContentValues;

/**
 * Builds ContentValues.
 */
public final class ContentValuesUtils {

    private ContentValuesUtils() {
    }

    /**
     * Values holding the one column given.
     */
    public static ContentValues create(String key, String value) {
        ContentValues values = new ContentValues(1);
        values.put(key, value);
        return values;
    }
}
