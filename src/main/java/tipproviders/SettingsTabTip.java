package tipproviders;

import com.lanvilor.app.R;
import com.lanvilor.controllers.NavigationItem;

/**
 * Points at the settings tab, where tips and other options are, for users past their first openings.
 */
public class SettingsTabTip extends TabTip {

    public SettingsTabTip() {
        super(NavigationItem.Tab.SETTINGS, R.string.tip_settings, R.drawable.menu_mobile_settings_active);
    }

    @Override
    boolean isDue() {
        return prefs().my4sharedOpeningsCount().get() >= MyFilesTip.MIN_OPENINGS * 2;
    }
}
