package tipproviders;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.lanvilor.controllers.NavigationItem;
import com.lanvilor.prefs.TipsPrefs;
import com.lanvilor.sdk.wrapper.utils.PackageUtils;
import com.lanvilor.views.NavigationTabsView;

import tips.Tip;
import tips.TipProvider;

/**
 * A tip that points at one tab of the navigation tabs of the shown screen. Subclasses give the
 * tab, the text and when the tip is due (from the tips preferences).
 */
abstract class TabTip implements TipProvider {

    private final NavigationItem.Tab tab;
    private final int textRes;
    private final int iconRes;

    TabTip(NavigationItem.Tab tab, int textRes, int iconRes) {
        this.tab = tab;
        this.textRes = textRes;
        this.iconRes = iconRes;
    }

    static TipsPrefs prefs() {
        return new TipsPrefs(PackageUtils.getAppContext());
    }

    /** Whether the tip is due now, apart from its anchor being on screen. */
    abstract boolean isDue();

    @Override
    public Tip createTip(Activity ctx) {
        View anchor = anchorView(ctx);
        if (anchor == null) {
            return null;
        }
        return new Tip(ctx).setText(textRes).setIcon(iconRes).attachTo(anchor);
    }

    @Override
    public View anchorView(Activity fromActivity) {
        NavigationTabsView tabsView = findTabsView(fromActivity.getWindow().getDecorView());
        if (tabsView == null || !tabsView.isShown()) {
            return null;
        }
        return tabsView.getTabView(tabsView.getNavigationTabIndex(tab));
    }

    @Override
    public boolean shouldShow(Activity fromActivity) {
        return isDue() && anchorView(fromActivity) != null;
    }

    @Override
    public boolean isRepeatable() {
        return false;
    }

    private static NavigationTabsView findTabsView(View view) {
        if (view instanceof NavigationTabsView) {
            return (NavigationTabsView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                NavigationTabsView found = findTabsView(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
