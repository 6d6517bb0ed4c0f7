package tipproviders;

import com.lanvilor.app.R;
import com.lanvilor.controllers.NavigationItem;

/**
 * Greets a newly signed-up user at the files tab.
 */
public class NewUserTip extends TabTip {

    public NewUserTip() {
        super(NavigationItem.Tab.MY_FILES, R.string.tip_new_user, R.drawable.menu_mobile_4shared_active);
    }

    @Override
    boolean isDue() {
        return prefs().userIsNew().get();
    }
}
