package tipproviders;

import com.lanvilor.app.R;
import com.lanvilor.controllers.NavigationItem;

/**
 * Points at the saved tab until the user has added a file to the account.
 */
public class AddToAccountTip extends TabTip {

    public AddToAccountTip() {
        super(NavigationItem.Tab.DOWNLOADED, R.string.tip_add_to_account, R.drawable.menu_mobile_saved_active);
    }

    @Override
    boolean isDue() {
        return !prefs().addedToAccount().get();
    }
}
