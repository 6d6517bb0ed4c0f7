/*
 * Base list fragment that renders loader results in an ItemsView and owns its action mode and
 * options-menu lifecycle. It is registered on the event bus from onResume to onPause, so
 * subscribed events such as a tab change arrive only while it is resumed. Subclasses supply the
 * layout, the view setup, argument reading and handling, and the action-mode callback. That
 * callback is created by a field initializer, which runs before any subclass field initializers,
 * so createActionModeCallback must not rely on subclass fields.
 */
package com.lanvilor;

import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.view.ActionMode;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import events.BusProvider;
import bus.TabBeforeChangeEvent;
import app.preview.LegacyMenuFragment;

import com.lanvilor.client.CloudItem;
import com.lanvilor.core.AccountInfo;
import com.lanvilor.core.ContentsCursor;
import com.lanvilor.prefs.LastPositionsPrefs;
import com.lanvilor.utils.AppContext;
import com.lanvilor.views.items.ItemsView;
import com.squareup.otto.Subscribe;

/**
 * Uses {@link ItemsView} for contents rendering.
 */
public abstract class ItemsListFragment extends LegacyMenuFragment
        implements LoaderManager.LoaderCallbacks<Cursor>, SwipeRefreshLayout.OnRefreshListener {
    /**
     * Created together with the fragment, from the application context rather than an activity.
     */
    protected LastPositionsPrefs preferences = new LastPositionsPrefs(AppContext.getApplication());

    protected ItemsView itemsView;
    protected ActionMode actionMode;

    /**
     * Loaded contents cursor instance.
     */
    protected ContentsCursor contentsCursor = null;

    public abstract ActionMode.Callback createActionModeCallback();
    protected abstract int getLayoutId();

    protected ActionMode.Callback actionModeCallback = createActionModeCallback();
    protected Menu optionsMenu;

    public abstract void setupItemsView(View rootView);

    public abstract void readArguments();

    public abstract void handleArguments();

    /**
     * Returns false for a null account, an account with no email, a missing items view or active
     * multiple choice. The email is used as the source id. Example: an email whose root type is 2
     * gives true, while one whose root type is 3 gives false.
     */
    protected boolean isSelectable(AccountInfo accountInfo) {
        if (accountInfo == null) {
            return false;
        }
        String sourceId = accountInfo.getEmail();
        if (sourceId == null || itemsView == null
                || itemsView.getChoiceMode() == ItemsView.ChoiceMode.MULTIPLE_CHOICE) {
            return false;
        }
        // Only root types -1, 2 and 6 are selectable
        int rootType = CloudItem.getRootTypeById(sourceId);
        return rootType == -1 || rootType == 2 || rootType == 6;
    }

    @Override
    public void onPause() {
        // Unregistered before super.onPause, matching the registration after super.onResume.
        BusProvider.getBus().unregister(this);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        BusProvider.getBus().register(this);
    }

    /**
     * Listen bus event.
     */
    @Subscribe
    public void onTabBeforeChange(final TabBeforeChangeEvent event) {
        // A tab about to change closes any open action mode.
        finishActionMode();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);
    }

    /**
     * Setting the field to null makes the next updateActionMode start a new action mode instead of
     * invalidating a finished one.
     */
    public void finishActionMode() {
        if (actionMode != null) {
            actionMode.finish();
            actionMode = null;
        }
    }

    /**
     * Reads the arguments again and shows the content they name.
     */
    public void reloadContent() {
        // readArguments must run first, because handleArguments works from what it reads.
        readArguments();
        handleArguments();
    }

    /**
     * Asks the activity to rebuild the options menu.
     */
    protected void invalidateMenu() {
        getActivity().supportInvalidateOptionsMenu();
    }

    protected void goBackOnCloseFolder() {
        getActivity().supportInvalidateOptionsMenu();
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // nothing
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // FilesFragment overrides this method with its own inflation.
        final View ret = inflater
                .inflate(getLayoutId(), container, false);
        setupItemsView(ret);
        return ret;
    }

    @Override
    public void onDestroyView() {
        // Once itemsView is set to null, getCursor and getSearchQuery return null and
        // setSearchQuery does nothing until the view is created again.
        actionModeCallback = null;

        if (itemsView != null) {
            itemsView.detach();
            itemsView = null;
        }
        super.onDestroyView();
    }
}
