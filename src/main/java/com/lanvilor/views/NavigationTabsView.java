/*
 * A tab bar view that draws one cell per tab, laid out as a horizontal strip along the top or a
 * vertical column on the left, and reports taps to a navigation listener. The constructor reads
 * the position and tab count from XML, creates that many TabInfo entries in the adapter and adds
 * one clickable cell per entry. init then gives the six tabs their drawables, keeps the listener
 * and the feed tab's badge controller, and starts four loaders. Every selection change goes
 * through selectTab, which swaps tab states, may notify the listener and then rebinds all cells
 * through the adapter. The selected index is saved in a Bundle and restored through State, and
 * TabNavigationItem converts between tab indices and Tab values.
 */
package com.lanvilor.views;

import app.ui.NavigationTabsLoader;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.loader.app.LoaderManager;

import com.lanvilor.CloudActivity;
import com.lanvilor.app.R;
import com.lanvilor.controllers.BadgeController;
import com.lanvilor.controllers.INavigationController;
import com.lanvilor.controllers.NavigationItem;
import com.lanvilor.controllers.NavigationItem.Tab;
import com.lanvilor.provider.CloudContract.FolderContentType;
import com.lanvilor.sdk.wrapper.utils.PackageUtils;
import com.lanvilor.utils.ViewUtils;

import java.util.EnumSet;

import app.dispatch2.ListenerBridge;
import tips.TipsManager;

public class NavigationTabsView extends FrameLayout implements INavigationController {

    /**
     * Tabs that mustHaveSearchButton answers true for; the set is public and mutable, so the
     * answer follows its current contents.
     */
    public static EnumSet<NavigationItem.Tab> defaultTabs = EnumSet.of(
            Tab.MY_FILES, Tab.SHARED_WITH_ME, Tab.DOWNLOADED);

    /**
     * Tab count used when the XML gives no tabsCount. init fills indices 0 to 5, so a layout must
     * provide at least six tabs or getTabInfo returns null there.
     */
    private static int defaultTabsCount = 6;

    /**
     * Состояние View
     */
    protected static class State extends BaseSavedState {

        /**
         * Only the selected index is persisted; drawables and badge state are rebuilt by init, not
         * restored.
         */
        private final int tabIndex;

        public State(final Parcelable superState, final NavigationTabsView view) {
            super(superState);
            // Reads the package-private selectedIndex directly, so this snapshots whatever is
            // selected when the system saves state.
            this.tabIndex = view.selectedIndex;
        }

        /**
         * Parcel constructor used by CREATOR; it must read fields in the same order writeToParcel
         * wrote them: super state first, then the tab index.
         */
        State(final Parcel source) {
            super(source);
            this.tabIndex = source.readInt();
        }

        @Override
        public void writeToParcel(final Parcel out, final int flags) {
            super.writeToParcel(out, flags);
            out.writeInt(tabIndex);
        }

        public static final Parcelable.Creator<State> CREATOR = new Parcelable.Creator<State>() {
            @Override
            public State createFromParcel(final Parcel in) {
                return new State(in);
            }

            @Override
            public State[] newArray(final int size) {
                return new State[size];
            }
        };

        public void restoreTo(final NavigationTabsView view) {
            // Passes false so restoring a selection never fires listener callbacks; an index of -1
            // leaves no tab highlighted.
            view.selectTab(tabIndex, false);
        }
    }

    /**
     * Carries the fixed order of the bar, MY_FILES, CAMERA, SHARED_WITH_ME, DOWNLOADED, FEED,
     * SETTINGS as indices 0 to 5, matching the cells that init fills.
     */
    public static class TabNavigationItem extends NavigationItem {
        public TabNavigationItem(final int index) {
            super(index);
        }

        public TabNavigationItem(final Tab tab) {
            super(tab);

        }

        /**
         * Maps a cell index to its tab; any value outside 0 to 5, such as -1, yields NONE.
         */
        @Override
        public Tab fromInt(final int tabIndex) {
            switch (tabIndex) {
                case 0:
                    return Tab.MY_FILES;
                case 1:
                    return Tab.CAMERA;
                case 2:
                    return Tab.SHARED_WITH_ME;
                case 3:
                    return Tab.DOWNLOADED;
                case 4:
                    return Tab.FEED;
                case 5:
                    return Tab.SETTINGS;
                default:
                    return Tab.NONE;
            }
        }

        /**
         * Inverse of fromInt. For example index 4 gives FEED and FEED gives back 4, while NONE and
         * unmapped tabs give -1, which selectTab treats as no selected tab.
         */
        @Override
        public int getIndex() {
            switch (tab) {
                case NONE:
                    return -1;
                case MY_FILES:
                    return 0;
                case CAMERA:
                    return 1;
                case SHARED_WITH_ME:
                    return 2;
                case DOWNLOADED:
                    return 3;
                case FEED:
                    return 4;
                case SETTINGS:
                    return 5;
                default:
                    return -1;
            }
        }
    }

    /**
     * Расположение табов на экране
     */
    private enum TabPosition {
        // Тобы отображаются в верхней части экрана
        TOP,
        // Табы отображаются в левой части экрана
        LEFT;

        /**
         * Converts the tabPosition XML integer: 0 is TOP, 1 is LEFT, and any other value falls
         * back to TOP.
         */
        static TabPosition fromXmlValue(final int enumValue) {
            switch (enumValue) {
                case 0:
                    return TOP;
                case 1:
                    return LEFT;
                default:
                    return TOP;
            }
        }
    }

    /**
     * Адаптер для отрисовки табов меню
     */
    final static class TabAdapter extends ArrayAdapter<TabInfo> {

        /**
         * Kept for getting the LayoutInflater when a cell has to be created.
         */
        private Context context;

        public TabAdapter(final Context context, final int resource) {
            super(context, resource);
            this.context = context;
        }

        /**
         * Used both to build each cell once in the constructor and to rebind existing cells in
         * refreshTabViews, so binding must happen on every call, not only on inflation.
         */
        @Override
        public View getView(final int position, final View convertView, final ViewGroup parent) {
            View cell = convertView;
            // Only a null convertView creates a new cell; refreshTabViews always passes the
            // existing child, so cells are reused rather than replaced.
            if (cell == null) {
                final LayoutInflater inflater = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // Inflated without a parent; the caller supplies layout params when adding the
                // cell to tabsLayout.
                cell = inflater.inflate(R.layout.navigation_tabs_cell, null, false);
            }
            final ImageView imageView = (ImageView) cell.findViewById(R.id.tabImageView);
            final View badge = cell.findViewById(R.id.badge);
            // Guards indices beyond the adapter's entries; such cells get no image and no badge
            // binding.
            if (0 <= position && position < getCount()) {
                final TabInfo tab = getItem(position);
                // The drawable depends on the tab's current state, so a refresh after a state
                // change swaps between the normal and selected images.
                imageView.setImageDrawable(tab.getDrawable());
                // Tags the image with its position so the cell's index can be read back from the
                // view.
                imageView.setTag(position);
                // Hands the cell's badge view to the tab's own badge controller, so badge calls on
                // that controller act on this cell.
                tab.badgeController.setBadgeView(badge);
            } else {
                imageView.setImageDrawable(null);
            }
            return cell;
        }
    }

    /**
     * Информация о табе меню навигации
     */
    public static class TabInfo {

        /**
         * Варианты внешнего вида таба меню
         */
        public enum TabState {
            NORMAL, SELECTED;
        }

        /**
         * Every tab starts NORMAL; only selectTab switches one to SELECTED.
         */
        private TabState state = TabState.NORMAL;
        /**
         * Both drawables stay null until init sets them, so cells show no image before init.
         */
        private Drawable normalDrawable = null;
        private Drawable selectedDrawable = null;

        /**
         * One controller per tab; the view keeps a reference to the feed tab's controller for
         * badge updates.
         */
        private final BadgeController badgeController;

        /**
         * Конструктор инфо-объекта о табе
         *
         * @param context
         *            контекст
         */
        public TabInfo(final Context context) {
            this.badgeController = new BadgeController(context);
        }

        public BadgeController getBadgeController() {
            return badgeController;
        }

        /**
         * Метод, возвращающий изображение таба
         *
         * @return изображение таба
         */
        public Drawable getDrawable() {
            // Picks the image for the current state; a null state would make the switch throw, so
            // callers set only the two enum values.
            switch (state) {
                case NORMAL:
                    return normalDrawable;
                case SELECTED:
                    return selectedDrawable;
                default:
                    return null;
            }
        }

        /**
         * Метод, задающий изображение для таба
         *
         * @param drawable
         *            изображение
         */
        public void setNormalDrawable(Drawable drawable) {
            normalDrawable = drawable;
        }

        /**
         * Метод, задающий изображение для таба в нажатом состоянии
         *
         * @param drawable
         *            изображение
         */
        public void setSelectedDrawable(Drawable drawable) {
            selectedDrawable = drawable;
        }

        /**
         * Метод, задающий состояние таба (отображение какого изображения из двух
         * двух имеющихся у него сейчас нужно)
         *
         * @param tabState
         *            состояние таба
         */
        public void setState(TabState tabState) {
            state = tabState;
        }
    }

    /**
     * Starts null, so the first setTabPosition call from the constructor always applies the
     * layout.
     */
    private TabPosition tabPosition;

    private LinearLayout tabsLayout;
    /**
     * Set in init; until then taps change the selection but notify no one.
     */
    private INavigationControllerClickListener listener;
    /**
     * Index of the highlighted cell; -1 means none. It can also hold another out-of-range value,
     * which selectTab leaves unhighlighted.
     */
    int selectedIndex = -1;
    private TabAdapter tabAdapter;

    /**
     * The feed tab's badge controller, assigned in init; animateFeed and updateBadge need init to
     * have run first.
     */
    private BadgeController badgeController;

    public NavigationTabsView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        // Inflates the content layout, which must contain a LinearLayout with id tabsLayout;
        // setTabPosition below reads its layout params.
        final View contentView = inflate(this.getContext(), R.layout.navigation_tabs_view, null);
        addView(contentView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        tabsLayout = (LinearLayout) findViewById(R.id.tabsLayout);
        setBackgroundResource(R.color.white);

        tabAdapter = new TabAdapter(context, R.layout.navigation_tabs_cell);

        // Reads the custom attributes through the theme so styled values are resolved; recycle in
        // the finally block releases the array even if reading throws.
        final TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs,
                R.styleable.NavigationTabsView, 0, 0);

        // Используем внутри try, для того чтобы точно вызвать
        // typedArray.recycle()
        try {
            // Position is applied before any cells exist, so its refresh has nothing to rebind
            // yet.
            this.setTabPosition(NavigationTabsView.TabPosition.fromXmlValue(typedArray
                    .getInteger(R.styleable.NavigationTabsView_tabPosition, 0)));

            // With tabsCount 6, the adapter is padded from zero to six fresh TabInfo entries, each
            // with its own badge controller.
            int tabsCount = typedArray.getInteger(R.styleable.NavigationTabsView_tabsCount, defaultTabsCount);
            while (tabAdapter.getCount() > tabsCount) {
                tabAdapter.remove(tabAdapter.getItem(tabAdapter.getCount() - 1));
            }

            while (tabAdapter.getCount() < tabsCount) {
                tabAdapter.add(new TabInfo(this.getContext()));
            }

        } finally {
            // The typed array must be recycled after use and not read afterwards.
            typedArray.recycle();
        }

        // Creates one cell per adapter entry; cell order in tabsLayout matches adapter index,
        // which getTabView, refreshTabViews and the click handlers rely on.
        for (int index = 0; index < tabAdapter.getCount(); ++index) {
            final View child = tabAdapter.getView(index, null, null);
            final int tabIndex = index;
            // Captures the loop index in a final copy so each cell's click selects its own tab.
            child.setOnClickListener(v -> onTabClick(NavigationTabsView.this, tabIndex, v));
            // Weight 1 with MATCH_PARENT shares the bar's length equally between cells in either
            // orientation.
            tabsLayout.addView(child, index, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        }
    }

    /**
     * This constructor only calls super and builds no content, tabs or adapter.
     */
    @TargetApi(11)
    public NavigationTabsView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    private int dpToPx(int dp) {
        DisplayMetrics displayMetrics = this.getContext().getResources().getDisplayMetrics();
        // Rounds density-scaled dp to whole pixels; for example at density 2.0, 48 dp becomes 96
        // px and at 1.5, 56 dp becomes 84 px.
        int px = Math.round(dp * displayMetrics.density);
        return px;
    }

    /**
     * Устанавливает расположение таб-бара
     *
     * @param position
     *            положение
     */
    public void setTabPosition(final TabPosition position) {
        // Setting the same position again is a no-op and skips the refresh.
        if (position == tabPosition) {
            return;
        }
        tabPosition = position;
        // Changes the existing layout params object in place, so tabsLayout must already have
        // params from the inflated layout.
        ViewGroup.LayoutParams layoutParams = tabsLayout.getLayoutParams();
        switch (tabPosition) {
            case TOP:
                // Top bar: 48 dp tall and 336 dp wide, so six equal-weight cells get 56 dp each.
                layoutParams.height = dpToPx(48);
                layoutParams.width = dpToPx(336);
                tabsLayout.setOrientation(LinearLayout.HORIZONTAL);
                break;
            case LEFT:
                // Left column: 56 dp wide and 296 dp tall, with cells stacked vertically.
                layoutParams.width = dpToPx(56);
                layoutParams.height = dpToPx(240 + 56);
                tabsLayout.setOrientation(LinearLayout.VERTICAL);
                break;
        }

        // Обновляем табы
        refreshTabViews();
    }

    /**
     * Static entry point used by each cell's click listener; a tap always requests a screen
     * switch.
     */
    public static void onTabClick(final NavigationTabsView navigationTabsView, final int tabIndex, final View view) {
        navigationTabsView.selectTab(tabIndex, true);
    }

    /**
     * Central selection path: switchScreen decides whether the listener hears about it, so
     * programmatic selection can stay silent.
     */
    private void selectTab(final int newIndex, final boolean switchScreen) {
        // A tap on a different index changes the selection; a tap on the current one only reports
        // a repeat tap.
        if (newIndex != selectedIndex) {
            // getTabInfo returns null for -1 or any out-of-range previous index, so the first
            // selection skips the reset.
            if (getTabInfo(selectedIndex) != null) {
                getTabInfo(selectedIndex).setState(TabInfo.TabState.NORMAL);
            }
            // The new index is stored even when it is invalid; then no tab is highlighted and
            // getSelectedNavigationTab reports NONE.
            selectedIndex = newIndex;

            // Checked against the adapter count, so indices beyond the created tabs are not
            // highlighted.
            final boolean validIndex = (0 <= selectedIndex && selectedIndex < tabAdapter.getCount());
            if (validIndex) {
                getTabInfo(selectedIndex).setState(TabInfo.TabState.SELECTED);
            }

            // Уведомляем слушателя нажатия нажатого таба
            if (listener != null && switchScreen) {
                // The item is built from the already-updated index, so the listener sees the new
                // tab.
                listener.onNavItemClick(this, new TabNavigationItem(getTabSelectedIndex()));
            }

            // Rebinding is needed because the cells only pick up the changed drawables when the
            // adapter binds them again.
            refreshTabViews();
        } else {
            // Уведомляем слушателя, что пользователь нажал таб, который уже
            // является текущим
            if (listener != null && switchScreen) {
                // Only reached with an unchanged index, so no state change or refresh is needed.
                listener.onNavItemTapAgain(this, new TabNavigationItem(getTabSelectedIndex()));
            }
        }
    }

    @Override
    public void animateFeed() {
        // Shows the feed badge and starts its animation; badgeController is null until init runs.
        badgeController.setBadgeVisible(true);
        badgeController.setBadgeAnimating(true);
    }

    @Override
    public boolean allowNavigationShow() {
        return false;
    }

    @Override
    public void close() {
        // nothing
    }

    @Override
    public NavigationItem createNavigationItemExtension() {
        return null;
    }

    @Override
    public NavigationItem createNavigationItemExtension(final int tabIndex) {
        return null;
    }

    @Override
    public NavigationItem createNavigationItemExtension(final Tab tab) {
        return null;
    }

    @Override
    public void destroy() {
        // nothing
    }

    /** The cell of a tab, or null for an index without a cell. */
    public View getTabView(final int tabIndex) {
        // Bounded by the cells actually in tabsLayout rather than by the adapter.
        return tabIndex >= 0 && tabIndex < tabsLayout.getChildCount() ? tabsLayout.getChildAt(tabIndex) : null;
    }

    /**
     * Returns null for any index outside the adapter, including the -1 used for no selection.
     */
    public TabInfo getTabInfo(final int tabIndex) {
        if (0 <= tabIndex && tabIndex < tabAdapter.getCount()) {
            return tabAdapter.getItem(tabIndex);
        } else {
            return null;
        }
    }

    @Override
    public int getDefaultNavigationTabIndex() {
        // Resolves to index 0 through the TabNavigationItem mapping.
        return getNavigationTabIndex(Tab.MY_FILES);
    }

    @Override
    public FolderContentType getFolderContentType(final String parentId, final boolean firstOnly) {
        // parentId is not used; only firstOnly decides between folders only and all content.
        return firstOnly ? FolderContentType.FOLDERS_ONLY : FolderContentType.ALL;
    }

    @Override
    public Tab getNavigationTab(final int tabIndex) {
        // Builds a TabNavigationItem from the index and reads back its tab.
        final TabNavigationItem tabNavItem = new TabNavigationItem(tabIndex);
        return tabNavItem.getTab();
    }

    @Override
    public int getNavigationTabIndex(final Tab tab) {
        final TabNavigationItem tabNavItem = new TabNavigationItem(tab);
        return tabNavItem.getIndex();
    }

    @Override
    public Tab getSelectedNavigationTab() {
        // With no selection, -1 is looked up the same way as any other index.
        return getNavigationTab(getTabSelectedIndex());
    }

    @Override
    public int getTabSelectedIndex() {
        return selectedIndex;
    }

    @Override
    public boolean isSharedWithMeTab(final Tab tab) {
        final TabNavigationItem tabNavItem = new TabNavigationItem(tab);
        return tabNavItem.isSharedWithMe();
    }

    @Override
    public boolean isShow() {
        return false;
    }

    @Override
    public boolean mustHaveSearchButton(final Tab tab) {
        // True only for tabs currently in defaultTabs, initially MY_FILES, SHARED_WITH_ME and
        // DOWNLOADED.
        return defaultTabs.contains(tab);
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        // nothing
    }

    @Override
    public void onInit(final Context context, final Tab tab) {
        // Passes true, so after init the listener is told about the initial tab unless it is
        // already selected.
        setTabSelected(tab, true);
    }

    @Override
    public void onNeedUpdateTabContent(final Context context) {
        // Forwards content-refresh requests to the listener; before init there is none and the
        // request is dropped.
        if (listener != null) {
            listener.onNeedUpdateTabContent(this);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // nothing
        return false;
    }

    @Override
    public void onRestoreInstanceState(final Parcelable parcelable) {
        // Only the Bundle that onSaveInstanceState produced is understood; anything else leads to
        // the empty super state below.
        if (parcelable instanceof Bundle) {
            // The key must match the one written in onSaveInstanceState.
            final BaseSavedState defaultState = ((Bundle) parcelable).getParcelable("ItemsView.STATE");
            if ((defaultState != null) && (defaultState instanceof State)) {
                final NavigationTabsView.State customState = (NavigationTabsView.State) defaultState;
                customState.restoreTo(this);
                // The tab is restored first, then the frame layout gets its own saved state back
                // from inside State.
                super.onRestoreInstanceState(customState.getSuperState());
                return;
            }
        }
        // Unrecognised or missing state still calls super, with an empty state instead of the
        // foreign parcelable.
        super.onRestoreInstanceState(BaseSavedState.EMPTY_STATE);
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        final Bundle bundle = new Bundle();
        // Wraps the framework state inside State and stores it in a Bundle under the key
        // onRestoreInstanceState looks for.
        bundle.putParcelable("ItemsView.STATE", new NavigationTabsView.State(super.onSaveInstanceState(), this));
        return bundle;
    }

    /**
     * Обновление таб-бара.
     */
    public void refreshTabViews() {
        // Rebinds each existing cell in place through the adapter, picking up drawable state
        // changes without recreating views.
        for (int index = 0; index < tabsLayout.getChildCount(); ++index) {
            final View child = tabsLayout.getChildAt(index);
            tabAdapter.getView(index, child, null);
        }
    }

    @Override
    public void setTabSelected(final Tab tab) {
        // Selects silently: the listener is not notified.
        this.selectTab(getNavigationTabIndex(tab), false);
    }

    @Override
    public void setVisible(final boolean visible) {
        ViewUtils.setVisible(this, visible);
    }

    @Override
    public void show() {
        // nothing
    }

    @Override
    public void syncState() {
        // nothing
    }

    @Override
    public void updateUI() {
        // nothing
    }

    /**
     * Static helper acting on the given view's feed badge; it needs init to have assigned
     * badgeController.
     */
    public static void updateBadge(final NavigationTabsView controller, final CloudActivity context,
                                   final boolean needUpdateBadge, final boolean changeStatus) {
        // The badge is shown when either flag is set; for example needUpdateBadge true and
        // changeStatus false shows it without animation.
        boolean visible = needUpdateBadge || changeStatus;
        controller.badgeController.setBadgeVisible(visible);
        // Animation follows changeStatus alone, so a status change both shows and animates the
        // badge.
        controller.badgeController.setBadgeAnimating(changeStatus);
        // Reports the resulting visibility so tips can react to the badge appearing or
        // disappearing.
        TipsManager.getInstance().getCallbacks().onBadgeVisibilityChanged(context, visible);
    }

    /**
     * Requires tabs 0 to 5 to exist; each index gets a normal and a selected drawable, and the
     * camera tab uses one vector icon tinted in two colours.
     */
    @Override
    public void init(final CloudActivity context,
                     final INavigationControllerClickListener listener) {
        TabInfo tab = getTabInfo(0);
        tab.setNormalDrawable(PackageUtils.getDrawable(getContext(), R.drawable.menu_mobile_4shared_normal));
        tab.setSelectedDrawable(PackageUtils.getDrawable(getContext(), R.drawable.menu_mobile_4shared_active));

        tab = getTabInfo(1);
        tab.setNormalDrawable(PackageUtils.getDrawable(getContext(), R.drawable.svg_icon_camera_upload, R.color.black_50));
        tab.setSelectedDrawable(PackageUtils.getDrawable(getContext(), R.drawable.svg_icon_camera_upload, R.color.blue));

        tab = getTabInfo(2);
        tab.setNormalDrawable(PackageUtils.getDrawable(getContext(), R.drawable.menu_mobile_shared_normal));
        tab.setSelectedDrawable(PackageUtils.getDrawable(getContext(), R.drawable.menu_mobile_shared_active));

        tab = getTabInfo(3);
        tab.setNormalDrawable(PackageUtils.getDrawable(getContext(), R.drawable.menu_mobile_saved_normal));
        tab.setSelectedDrawable(PackageUtils.getDrawable(getContext(), R.drawable.menu_mobile_saved_active));

        tab = getTabInfo(4);
        tab.setNormalDrawable(PackageUtils.getDrawable(getContext(), R.drawable.menu_mobile_feed_normal));
        tab.setSelectedDrawable(PackageUtils.getDrawable(getContext(), R.drawable.menu_mobile_feed_active));
        // The feed tab at index 4 owns the badge used by animateFeed and updateBadge.
        badgeController = tab.getBadgeController();

        tab = getTabInfo(5);
        tab.setNormalDrawable(PackageUtils.getDrawable(getContext(), R.drawable.menu_mobile_settings_normal));
        tab.setSelectedDrawable(PackageUtils.getDrawable(getContext(), R.drawable.menu_mobile_settings_active));

        // Rebinding is needed so the new drawables appear in the existing cells.
        refreshTabViews();
        // The listener is set only after the drawables are bound, so no callback can arrive with
        // image-less cells.
        this.listener = listener;

        // Запускаем лоадеры
        NavigationTabsLoader listeners = new NavigationTabsLoader(context, new ListenerBridge(this, context));
        // Loaders are scoped to the activity passed in, and one NavigationTabsLoader serves as the
        // callbacks for all four ids.
        LoaderManager loaderManager = LoaderManager.getInstance(context);
        // initLoader reuses an existing loader with the same id instead of starting a new one, so
        // calling init again reattaches these callbacks.
        loaderManager.initLoader(102,
                null, listeners);
        loaderManager.initLoader(101,
                null, listeners);
        loaderManager.initLoader(100,
                null, listeners);
        loaderManager.initLoader(103,
                null, listeners);
    }

    @Override
    public void setTabSelected(final Tab tab, final boolean switchScreen) {
        // Same as the single-argument form, but the caller chooses whether the listener is
        // notified.
        this.selectTab(getNavigationTabIndex(tab), switchScreen);
    }
}
