package tipproviders;

import com.lanvilor.app.R;
import com.lanvilor.controllers.NavigationItem;

/**
 * Points at the files tab once the user has opened it a few times.
 */
public class MyFilesTip extends TabTip {

    /** Openings of the files tab before its tip is due. */
    static final int MIN_OPENINGS = 3;

    public MyFilesTip() {
        super(NavigationItem.Tab.MY_FILES, R.string.tip_my_files, R.drawable.menu_mobile_4shared_active);
    }

    @Override
    boolean isDue() {
        return prefs().my4sharedOpeningsCount().get() >= MIN_OPENINGS;
    }
}
