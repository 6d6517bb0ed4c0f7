package privacy;

import com.lanvilor.prefs.PrefsProvider;

/**
 * Whether the data-collection (tracker terms) setting is offered to the user.
 */
public final class PrivacySettings {
    private PrivacySettings() {
    }

    public static boolean isEnabled() {
        return PrefsProvider.getSettingsPrefs().trackerTermsEnabled().get();
    }
}
