package prefs;

import android.content.Context;

import org.androidannotations.api.sharedpreferences.IntPrefField;
import org.androidannotations.api.sharedpreferences.SharedPreferencesHelper;

/**
 * State of the scheduled local notifications, in its own private preferences file.
 */
public final class AppSettings extends SharedPreferencesHelper {

    public AppSettings(Context context) {
        super(context.getSharedPreferences("NotificationSchedule", Context.MODE_PRIVATE));
    }

    /** Index of the next notification day of the schedule; 0 until a notification was shown. */
    public IntPrefField notificationDayIndex() {
        return intField("notificationDayIndex", 0);
    }
}
