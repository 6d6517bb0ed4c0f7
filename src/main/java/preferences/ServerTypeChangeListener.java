package preferences;

import android.content.Context;
import android.preference.ListPreference;
import android.preference.Preference;

import com.lanvilor.sdk.wrapper.utils.PackageUtils;

/**
 * Stores the server URL picked on the testing screen where Config.getServerUrl reads it
 * ("server_url" / "server_type_key") and shows it as the summary.
 */
public class ServerTypeChangeListener implements Preference.OnPreferenceChangeListener {
    private final String[] types;

    /**
     * @param types the display names of the servers, in the order of the server_list array
     */
    public ServerTypeChangeListener(String[] types) {
        this.types = types;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        String url = String.valueOf(newValue);
        PackageUtils.getAppContext().getSharedPreferences("server_url", Context.MODE_PRIVATE)
                .edit().putString("server_type_key", url).apply();
        String summary = url;
        if (preference instanceof ListPreference) {
            int index = ((ListPreference) preference).findIndexOfValue(url);
            if (index >= 0 && index < types.length) {
                summary = types[index] + ": " + url;
            }
        }
        preference.setSummary(summary);
        return true;
    }
}
