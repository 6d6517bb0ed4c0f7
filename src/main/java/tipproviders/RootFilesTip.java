package tipproviders;

import com.lanvilor.app.R;
import com.lanvilor.controllers.NavigationItem;

/**
 * Points at the files tab while the user's root folder holds no files yet.
 */
public class RootFilesTip extends TabTip {

    public RootFilesTip() {
        super(NavigationItem.Tab.MY_FILES, R.string.tip_root_files, R.drawable.menu_mobile_4shared_active);
    }

    @Override
    boolean isDue() {
        return prefs().rootFilesCount().get() == 0;
    }
}
