/*
 * Supplies the reader variant of the drawer: two items, library and settings, listed below the
 * header. ReaderNavigationItem maps list positions 0, 1 and 2 to the header, library and settings
 * tabs and back again. init builds the items, lets the base class wire the drawer, then binds the
 * user views. updateUI switches the header between signed-in and signed-out layouts before
 * refreshing user details, and the default tab is the library, index 1.
 */
package com.lanvilor.drawer;

import android.view.View;
import android.widget.Button;

import com.lanvilor.CloudActivity;
import com.lanvilor.app.R;
import com.lanvilor.controllers.NavigationItem;
import com.lanvilor.core.AvatarLoader;
import com.lanvilor.sdk.wrapper.utils.PackageUtils;
import com.lanvilor.utils.UserUtils;
import com.lanvilor.utils.ViewUtils;

import java.util.ArrayList;
import java.util.List;

public class ReaderDrawerController extends BaseDrawerController {

    /**
     * Positions outside 0 to 2 give NONE and tabs without a case give index -1; selecting such a
     * tab leaves the adapter at -2, so no row is drawn active.
     */
    class ReaderNavigationItem extends NavigationItem {

        @Override
        public NavigationItem.Tab fromInt(int position) {
            switch (position) {
            case 0: return Tab.DRAWER_HEADER_IGNORED;
            case 1: return Tab.READER_MY_LIBRARY;
            case 2: return Tab.READER_SETTINGS;
            }

            return Tab.NONE;
        }

        public ReaderNavigationItem(int position) {
            super(position);
        }

        public ReaderNavigationItem(Tab tab) {
            super(tab);
        }

        @Override
        public int getIndex() {
            // SETTINGS and READER_SETTINGS share index 2, so selecting either one highlights the
            // settings row at list position 2.
            switch (tab) {
                case DRAWER_HEADER_IGNORED: return 0;
                case READER_MY_LIBRARY: return 1;
                // openSettings selects SETTINGS; this drawer shows it as its settings item.
                case SETTINGS:
                case READER_SETTINGS: return 2;
            }
            return -1;
        }
    }

    public static ReaderDrawerController createInstance() {
        return new ReaderDrawerController();
    }

    @Override
    public NavigationItem createNavigationItemExtension() {
        // With NONE, getIndex falls through to -1.
        return new ReaderNavigationItem(NavigationItem.Tab.NONE);
    }

    @Override
    public NavigationItem createNavigationItemExtension(NavigationItem.Tab tab) {
        return new ReaderNavigationItem(tab);
    }

    @Override
    public NavigationItem createNavigationItemExtension(int position) {
        return new ReaderNavigationItem(position);
    }

    @Override
    public void init(CloudActivity activity, INavigationControllerClickListener clickListener) {
        List<DrawerItem> items = new ArrayList<DrawerItem>();
        items.add(new DrawerItem(activity.getString(R.string.navmenu_reader_my_library), R.drawable.icon_navmenu_library, R.drawable.icon_navmenu_library_active));
        items.add(new DrawerItem(activity.getString(R.string.navmenu_settings), R.drawable.icon_navmenu_settings, R.drawable.icon_navmenu_settings_active));

        initDrawer(activity, R.id.drawer_layout, R.id.drawer_list, R.id.textGo4shared, R.layout.layout_drawer_header, items, clickListener);
        initUserViews(activity, R.id.imgAvatar, R.id.textName, R.id.textEmail);
    }

    @Override
    protected void initDrawer(CloudActivity activity, int drawerLayoutId, int drawerListId, int go4sharedId, int listHeaderLayoutId, List<DrawerItem> drawerItems, INavigationControllerClickListener clickListener) {
        super.initDrawer(activity, drawerLayoutId, drawerListId, go4sharedId, listHeaderLayoutId, drawerItems, clickListener);

        // Runs before init binds the user views, so this pass only switches the header layouts;
        // the name, email and avatar setters skip their still-null views.
        updateUI();
    }

    @Override
    public int getDefaultNavigationTabIndex() {
        return getNavigationTabIndex(NavigationItem.Tab.READER_MY_LIBRARY);
    }

    @Override
    public void updateUI() {
        // The sign-in button is looked up through the drawer layout and gets its click listener
        // only in the signed-out branch.
        if (UserUtils.isLoggedIn()) {
            ViewUtils.setVisible(listHeaderView.findViewById(R.id.authorizedLayout), true);
            ViewUtils.setVisible(listHeaderView.findViewById(R.id.unAuthorizedLayout), false);
        } else {
            Button vBtnSignIn = (Button) mDrawerLayout.findViewById(R.id.btnSignIn);
            vBtnSignIn.setOnClickListener(v -> signIn(v));
            ViewUtils.setVisible(listHeaderView.findViewById(R.id.authorizedLayout), false);
            ViewUtils.setVisible(listHeaderView.findViewById(R.id.unAuthorizedLayout), true);
        }

        super.updateUI();
    }

    @Override
    public void setImgAvatar() {
        if (null != mImgAvatar) {
            String syncId = UserUtils.getId();
            // Differs from the base version only in the drawable id passed as the last argument.
            AvatarLoader.getInstance().loadAvatar(syncId, mImgAvatar, false, R.drawable.icon_logo_4shared_big);
        }
    }

    private void signIn(View view) {
        // The login prompt is posted to the UI thread and the drawer closes at once, without
        // waiting for the prompt's outcome.
        PackageUtils.runInUIThread(UserUtils::promptLogin);
        close();
    }



}
