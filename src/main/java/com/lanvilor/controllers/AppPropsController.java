/*
 * Hands out app-wide controllers and item presenters chosen by build flavour. When
 * is4sharedReader() is true, navigation and presenters come from reader classes called through
 * reflection; otherwise they come from built-in classes. The single instance comes from the
 * generated AppPropsController_ subclass. The app-logic and navigation controllers are created
 * lazily and cached in fields until destroy() clears them, and reflection failures are logged and
 * rethrown as IllegalStateException.
 */
package com.lanvilor.controllers;

import android.app.Activity;
import android.content.Context;

import app.items.grid.GridItemsPresenter;

import com.lanvilor.app.R;
import com.lanvilor.drawer.ReaderDrawerController;
import com.lanvilor.sdk.wrapper.utils.PackageUtils;
import com.lanvilor.utils.Log;
import com.lanvilor.views.NavigationTabsView;
import com.lanvilor.views.items.IItemsPresenter;
import com.lanvilor.views.items.ItemsView;
import com.lanvilor.views.items.list.ListItemsPresenter;

import java.lang.reflect.Method;

public class AppPropsController {
    private final String TAG = AppPropsController.class.getSimpleName();

    private IAppLogic mAppLogicController = null;
    private INavigationController mNavigationController = null;

    /**
     * Delegates to the generated subclass, which builds one instance on the first call and returns
     * it afterwards; synchronized guards that first creation.
     */
    public static synchronized AppPropsController getInstance() {
        return AppPropsController_.getInstance_(PackageUtils.getAppContext());
    }

    /**
     * Calls the static no-arg createInstance of ReaderDrawerController by reflection. Any failure,
     * such as a missing method, an exception inside it or a failed cast, is logged with its
     * message and becomes IllegalStateException.
     */
    private INavigationController askForDrawerReaderController() {
        try {
            Method m = ReaderDrawerController.class.getMethod("createInstance");
            return (INavigationController) m.invoke(ReaderDrawerController.class);
        } catch (Exception e) {
            Log.warn(TAG, "DrawerController cannot be find: " + e.getMessage());
            throw new IllegalStateException("Can not create DrawerController");
        }
    }

    /**
     * Uses the same class lookup as getReaderItemsPresenter, but calls a two-argument
     * createInstance(Context, ItemsView) with no sections flag.
     */
    @Deprecated
    @SuppressWarnings("unused")
    private IItemsPresenter askForItemsPresenter(final Context context, final ItemsView.ViewMode viewMode,
                                             final ItemsView view) {
        try {
            final Class clazz = Class.forName(getOtherPresenters(viewMode));
            final Method method = clazz.getMethod("createInstance", Context.class, ItemsView.class);
            return (IItemsPresenter) method.invoke(clazz, context, view);
        } catch (final Exception e) {
            Log.warn(TAG, "ItemsPresenter cannot be find: " + e.getMessage());
            throw new IllegalStateException("Can not create ItemsPresenter");
        }
    }

    /**
     * Maps a view mode to a reader presenter class name: both list modes share one class and both
     * grid modes share the other. Outside reader builds, or for any other mode, it throws
     * IllegalArgumentException.
     */
    private String getOtherPresenters(final ItemsView.ViewMode viewMode) {
        if (PackageUtils.is4sharedReader()) {
            switch (viewMode) {
                case LIST:
                case SECTIONED_LIST:
                    return "com.lanvilor.reader.list.ReaderListItemsPresenter";
                case GRID:
                case SECTIONED_GRID:
                    return "com.lanvilor.reader.list.ReaderGridItemsPresenter";
                default:
                    break;
            }
        }
        throw new IllegalArgumentException("unknown app");
    }

    private IItemsPresenter getReaderItemsPresenter(final ItemsView view, final ItemsView.ViewMode viewMode) {
        try {
            final Class clazz = Class.forName(getOtherPresenters(viewMode));
            // SECTIONED_LIST and SECTIONED_GRID give true, LIST and GRID give false; other modes
            // never get here, because getOtherPresenters has already thrown.
            final boolean useSections = viewMode != ItemsView.ViewMode.LIST && viewMode != ItemsView.ViewMode.GRID;
            final Method method = clazz.getMethod("createInstance", Context.class, boolean.class, ItemsView.class);
            // The presenter receives the view's own context, the sections flag and the view.
            return (IItemsPresenter) method.invoke(clazz, view.getContext(), useSections, view);
        } catch (final Exception e) {
            Log.warn(TAG, "ItemsPresenter cannot be find: " + e.getMessage());
            throw new IllegalStateException("Can not create ItemsPresenter");
        }
    }

    /**
     * Drops both cached controllers, so the next getter call creates fresh ones.
     */
    public void destroy() {
        mNavigationController = null;
        mAppLogicController = null;
    }

    /**
     * Creates AppLogicBase lazily and calls onInit once for each instance it caches; after
     * destroy() a new one is created and initialised again.
     */
    public IAppLogic getAppLogicController() {
        if (mAppLogicController == null) {
            mAppLogicController = new AppLogicBase();
            mAppLogicController.onInit(this);
        }
        return mAppLogicController;
    }

    /**
     * Reader builds always go through reflection. Other builds map each mode to a list or grid
     * presenter, with the sectioned flag true only for the SECTIONED_ modes.
     */
    public IItemsPresenter getItemsPresenter(final ItemsView view, final ItemsView.ViewMode viewMode) {
        if (PackageUtils.is4sharedReader()) {
            return getReaderItemsPresenter(view, viewMode);
        }
        switch (viewMode) {
            case LIST: return new ListItemsPresenter(view, false);
            case SECTIONED_LIST: return new ListItemsPresenter(view, true);
            case GRID: return new GridItemsPresenter(view, false);
            case SECTIONED_GRID: return new GridItemsPresenter(view, true);
            default:
                throw new UnsupportedOperationException("Unsupported ItemsView viewMode: " + viewMode);
        }
    }

    /**
     * Reader builds get one cached drawer controller. Other builds prefer the navigation_tabs view
     * of the given activity, which is returned on each call and never cached. Only when that view
     * is absent is a FakeNavigationController created and cached, and later activities without
     * tabs get that same cached instance.
     */
    public INavigationController getNavController(Activity activity) {
        if (PackageUtils.is4sharedReader()) {
            if (mNavigationController == null) {
                mNavigationController = askForDrawerReaderController();
            }
        } else {
            NavigationTabsView navigationView = (NavigationTabsView) activity.findViewById(R.id.navigation_tabs);
            if (navigationView != null) {
                return navigationView;
            } else if (mNavigationController == null) {
                mNavigationController = new FakeNavigationController();
            }
        }

        return mNavigationController;
    }
}
