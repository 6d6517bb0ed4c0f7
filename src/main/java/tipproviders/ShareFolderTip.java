package tipproviders;

import com.lanvilor.app.R;
import com.lanvilor.controllers.NavigationItem;

/**
 * Points at the shared-with-me tab until the user has shared a folder, once they have files.
 */
public class ShareFolderTip extends TabTip {

    public ShareFolderTip() {
        super(NavigationItem.Tab.SHARED_WITH_ME, R.string.tip_share_folder, R.drawable.menu_mobile_shared_active);
    }

    @Override
    boolean isDue() {
        return !prefs().shareFolderClicked().get() && prefs().rootFilesCount().get() > 0;
    }
}
