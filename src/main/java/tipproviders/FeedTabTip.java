package tipproviders;

import com.lanvilor.app.R;
import com.lanvilor.controllers.NavigationItem;

/**
 * Points at the feed tab once the feed has news for the user.
 */
public class FeedTabTip extends TabTip {

    public FeedTabTip() {
        super(NavigationItem.Tab.FEED, R.string.tip_feed_tab, R.drawable.menu_mobile_feed_active);
    }

    @Override
    boolean isDue() {
        return prefs().feedTabActive().get();
    }
}
