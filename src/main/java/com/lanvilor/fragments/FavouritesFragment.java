/*
 * Lists the user's favourites from a content-provider loader as a sectioned list or grid, with
 * per-item popup menus, multi-selection through a contextual action bar, and options-menu items
 * that switch the layout. onCreateLoader queries the favourites URI. onLoadFinished wraps the
 * cursor in a grouped cursor, applies the saved view mode and hands the cursor to itemsView. That
 * groupedCursor is the shared state which the menu, selection and preview handlers position before
 * acting, and menu and action choices are logged by MenuAnalytics and then passed to
 * ContentsLogic. The fragment is on the event bus only between onResume and onPause, where tab
 * re-tap events scroll the list to the top.
 */
package com.lanvilor.fragments;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import app.actions.MenuAnalytics;
import app.adapters.ContentCursorLoader;
import app.preview.ContentsListHost;
import app.preview.LegacyMenuFragment;
import events.BusProvider;
import events.TabTapAgainEvent;

import com.lanvilor.CloudActivity;
import com.lanvilor.SortOrderDialog;
import com.lanvilor.activities.Previewable;
import com.lanvilor.activities.SearchActivity_;
import com.lanvilor.app.R;
import com.lanvilor.client.CloudItem;
import com.lanvilor.controllers.INavigationController;
import com.lanvilor.controllers.SearchController;
import com.lanvilor.core.ContentsCursor;
import com.lanvilor.core.NewGroupedContentsCursor;
import com.lanvilor.logic.ContentsLogic;
import com.lanvilor.platform.CloudItemRepository;
import com.lanvilor.prefs.PrefsHolder;
import com.lanvilor.provider.CloudContract;
import com.lanvilor.sdk.wrapper.utils.GoogleAnalyticsUtils;
import com.lanvilor.sdk.wrapper.utils.PackageUtils;
import com.lanvilor.utils.UserUtils;
import com.lanvilor.views.items.ItemsView;
import com.lanvilor.views.items.list.ListItemMenuView;
import com.lanvilor.views.placeholders.PlaceholdersController;
import com.squareup.otto.Subscribe;

public class FavouritesFragment extends LegacyMenuFragment implements LoaderManager.LoaderCallbacks<Cursor>,
        SortOrderDialog.OnSortOrderChangedListener,
        ItemsView.ItemsListener, ListItemMenuView.MenuActionListener, ContentsListHost {

    /**
     * Package-private so the static updateActionMode and FavouritesChoiceListener can reach it;
     * onPrepareOptionsMenu and onTabTapAgainEvent guard against it being null.
     */
    ItemsView itemsView;

    protected Menu optionsMenu;

    /**
     * Replaced by each non-null load result and read by the menu, selection and preview handlers;
     * null before the first load.
     */
    private NewGroupedContentsCursor groupedCursor;

    /**
     * Non-null only while the contextual action bar is showing; updateActionMode and
     * onDestroyActionMode keep it in step with the choice mode.
     */
    ActionMode actionMode;
    ActionMode.Callback actionModeCallback =
            new FavouritesActionModeCallback();

    /**
     * When true, the activity's navigation controller is hidden during multiple choice and shown
     * again when it ends.
     */
    boolean controlsNavigation;

    /**
     * Static so FavouritesChoiceListener can call it with the fragment it wraps. In multiple
     * choice it refreshes the existing action mode or starts one; otherwise it finishes and clears
     * it. Example: a call while a mode already exists takes the invalidate branch, which re-runs
     * onPrepareActionMode and so refreshes the selection count in the title.
     */
    static void updateActionMode(FavouritesFragment fragment) {
        final FragmentActivity activity = fragment.getActivity();
        // controller stays null when the host is not a CloudActivity, and the navigation changes
        // below are then skipped.
        final INavigationController controller = activity instanceof CloudActivity ?
                ((CloudActivity) activity).getNavController2() :
                null;

        final ItemsView.ChoiceMode choiceMode = fragment.itemsView.getChoiceMode();
        if (choiceMode == ItemsView.ChoiceMode.MULTIPLE_CHOICE) {
            //Start the CAB using the ActionMode.Callback defined above
            if (fragment.actionMode != null) {
                fragment.actionMode.invalidate();
            } else {
                fragment.actionMode = ((AppCompatActivity) fragment.getActivity()).
                        startSupportActionMode(fragment.actionModeCallback);
            }

            if (fragment.controlsNavigation && controller != null) {
                controller.setVisible(false);
            }

        } else {
            // onDestroyActionMode, which runs when the mode is finished, also nulls actionMode and
            // calls back into this method.
            if (fragment.actionMode != null) {
                fragment.actionMode.finish();
                fragment.actionMode = null;
            }
            if (fragment.controlsNavigation && controller != null) {
                controller.setVisible(true);
            }
        }
    }

    private void setViewMode(final ItemsView.ViewMode viewMode) {
        itemsView.changeViewModeWithMenu(viewMode);
        // The ordinal is persisted, so onLoadFinished can restore the same layout on a later load
        // by indexing ViewMode.values().
        PrefsHolder.getTipsPrefs()
                .viewMode()
                .put(viewMode.ordinal());
        // Re-runs onPrepareOptionsMenu so the list/grid toggle offers the other choice.
        getActivity().supportInvalidateOptionsMenu();
    }

    @Override
    public void onResume() {
        super.onResume();
        BusProvider.getInstance().register(FavouritesFragment.this);
    }

    @Override
    public void onPause() {
        BusProvider.getInstance().unregister(FavouritesFragment.this);
        super.onPause();
    }

    @Override
    public void onPrepareOptionsMenu(final Menu menu) {
        // Only one toggle is visible: in SECTIONED_LIST the grid item shows and the list item
        // hides; in any other mode it is the reverse.
        if (itemsView != null) {
            final boolean showGridItem =
                    itemsView.getViewMode() == ItemsView.ViewMode.SECTIONED_LIST;
            final MenuItem listItem = menu.findItem(R.id.menu_view_type_list);
            if (listItem != null) {
                listItem.setVisible(!showGridItem);
            }
            final MenuItem gridItem = menu.findItem(R.id.menu_view_type_grid);
            if (gridItem != null) {
                gridItem.setVisible(showGridItem);
            }
        }
    }

    @Override
    public void onLoadFinished(final Loader<Cursor> loader, final Cursor data) {
        // A load can finish after the fragment is detached, and everything below needs the
        // activity.
        if (getActivity() == null) {
            return;
        }

        // An empty but non-null result still reaches the next block, which wraps it and sets it in
        // place of the null cursor set here; the placeholder call is made first.
        if (data == null || data.getCount() == 0) {
            itemsView.showPlaceholder(PlaceholdersController.Flow.SAVED);
            itemsView.setCursor(null);
        }

        if (data != null) {
            groupedCursor = new NewGroupedContentsCursor(new ContentsCursor(data));
            // With nothing saved, the stored ordinal falls back to UNDEFINED's ordinal, and
            // UNDEFINED leaves the current mode unchanged.
            ItemsView.ViewMode mode = ItemsView.ViewMode.values()[PrefsHolder
                    .getTipsPrefs()
                    .viewMode()
                    .getOr(ItemsView.ViewMode.UNDEFINED.ordinal())];

            if (mode != ItemsView.ViewMode.UNDEFINED) {
                itemsView.changeViewModeWithMenu(mode);
            }
            itemsView.setCursor(groupedCursor);
        }

        // The host activity is cast to Previewable, and its selection is cleared on every load.
        final Previewable clickable = (Previewable) getActivity();
        clickable.clearSelection();
    }

    @Override
    public void onLoaderReset(final Loader<Cursor> loader) {
    }

    @Override
    public Loader<Cursor> onCreateLoader(final int id, final Bundle args) {
        // Returns null when there is no activity; otherwise it queries the favourites URI with
        // null projection, selection, arguments and sort order.
        if (getActivity() == null) {
            return null;
        }

        final Uri uri = CloudContract.Favourites.getFavouritesUri();
        return new ContentCursorLoader(getActivity(), uri, null, null, null, null);
    }

    @Override
    public boolean isSearchable() {
        return false;
    }

    @Override
    public ContentsCursor getCursor() {
        if (groupedCursor == null) {
            return null;

        }
        return groupedCursor;
    }

    @Override
    public void setSearchQuery(final String query) {
        // The query is handled as a source id: it sets the current item, and getSearchQuery reads
        // the same value back.
        itemsView.setCurrentSourceId(query);
    }

    @Override
    public void onSourceChanged(final String sourceId) {
        // The event is logged, and the cursor is handed to the activity for preview, only when the
        // source id is found; the cursor is then positioned on that item.
        if (groupedCursor != null && groupedCursor.moveToSourceId(sourceId)) {
            GoogleAnalyticsUtils.getInstance().trackAppEvent("Favorites", "File open");
            final Previewable previewable = (Previewable) getActivity();
            previewable.showCursor(groupedCursor);
        }
    }

    @Override
    public String getSearchQuery() {
        return itemsView.getCurrentSourceId();
    }

    @Override
    public void onSortOrderChanged(final int sortField, final int sortOrder) {
    }

    @Override
    public void onCreateItemMenu(final int position, final Menu menu) {
        final Activity activity = getActivity();
        if (activity == null) {
            return;
        }

        if (groupedCursor != null && groupedCursor.moveToPosition(position)) {
            final MenuInflater menuInflater = activity.getMenuInflater();

            // Permissions default to "owner". For an item owned by another user, the parent
            // folder's permissions apply: the folder comes from the cursor or, failing that, from
            // a repository lookup by parent id, and if neither finds it the default stands.
            // Example: owner "u2", current user "u1" and a parent reporting "read" give the
            // read-only menu.
            final String parentOwherId = groupedCursor.getOwnerId();
            String userPermissions = "owner";
            if (!TextUtils.isEmpty(parentOwherId) && !TextUtils.equals(parentOwherId, UserUtils.getId())) {
                CloudItem parentFolder = groupedCursor.getParentFolder();
                if (parentFolder == null) {
                    parentFolder = CloudItemRepository.getItemBySourceId(groupedCursor.getParentId(), false);
                }
                if (parentFolder != null) {
                    userPermissions = parentFolder.getUserPermissions();
                }
            }

            if ("read".equals(userPermissions)) {
                menuInflater.inflate(R.menu.cloud_file_popup_menu_read_permissions, menu);
            } else {
                menuInflater.inflate(R.menu.cloud_file_popup_menu, menu);
            }

            final MenuItem downloadItem = menu.findItem(R.id.menu_download);

            // Items not available offline get an enabled download entry; available-offline items
            // get a disabled entry titled downloading while synchronized and downloaded otherwise.
            if (downloadItem != null) {
                final ContentsCursor c = groupedCursor;
                downloadItem.setEnabled(!c.isAvailableOffline());
                downloadItem.setTitle(c.isAvailableOffline()
                        ? c.isSynchronized()
                        ? R.string.context_menu_downloading
                        : R.string.context_menu_downloaded
                        : R.string.context_menu_download);
            }
        }
    }

    @Override
    public boolean onItemSelectionToggled(String sourceId, boolean selected) {
        return true;
    }

    @Override
    public boolean onItemMenuSelected(final String sourceId, final int position, final int menuItemId) {
        // Positions groupedCursor on the chosen item before ContentsLogic acts on it; an unknown
        // source id leaves the menu item unhandled.
        if (!groupedCursor.moveToSourceId(sourceId)) {
            return false;
        }

        MenuAnalytics.getInstance().trackMenuItem("My Cloud", menuItemId);

        return ContentsLogic
                .getInstance()
                .handleMenuItem(getActivity(), menuItemId, groupedCursor);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final Activity activity = getActivity();
        if (activity == null) {
            return false;
        }

        final int id = item.getItemId();
        // When the is4Sync check passes, the upload item clears the host's cursor and opens search
        // over MY_FILES with the search box shown. There is no return here, so the checks below
        // still run, but none of them match this id.
        if (PackageUtils.is4Sync() && id == R.id.menu_upload) {
            final Previewable clickable = (Previewable) getActivity();
            clickable.onCursorChanged();

            startActivity(new Intent(activity, SearchActivity_.class)
                    .putExtra("category",
                            SearchController.SearchCategory.MY_FILES)
                    .putExtra("show_search_box", true));
        }

        // Sort order is consumed without any action, and onSortOrderChanged is empty too.
        if (id == R.id.menu_sort_order) {
            return true;
        }

        if (id == R.id.menu_view_type_list) {
            setViewMode(ItemsView.ViewMode.SECTIONED_LIST);
            return true;
        }

        if (id == R.id.menu_view_type_grid) {
            setViewMode(ItemsView.ViewMode.SECTIONED_GRID);
            return true;
        }

        return false;
    }

    @Subscribe
    public void onTabTapAgainEvent(TabTapAgainEvent event) {
        // Only the DOWNLOADED tab reacts; a re-tap scrolls to the top unless the first row is
        // already the first visible one.
        switch (event.tab) {
            case DOWNLOADED:
                if (itemsView != null) {
                    final boolean atTop = itemsView.getFirstVisiblePosition() == 0;
                    if (!atTop) {
                        itemsView.scrollToTop();
                    }
                }
                break;
        }
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        optionsMenu = menu;
        inflater.inflate(R.menu.favourites_fragment_menu, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_items_view, container, false);
    }

    /**
     * Contextual action bar for multiple choice: its title is the selection count and its actions
     * apply to the selected items through ContentsLogic.
     */
    private class FavouritesActionModeCallback implements ActionMode.Callback {

        @Override
        public boolean onActionItemClicked(final ActionMode mode, final MenuItem item) {
            final int menuItemId = item.getItemId();

            MenuAnalytics.getInstance().trackMenuItem("My Cloud", menuItemId);

            return ContentsLogic
                    .getInstance()
                    .handleMenuAction(getActivity(), menuItemId, groupedCursor, itemsView
                            .getSelectedItems());

        }

        @Override
        public boolean onCreateActionMode(final ActionMode mode, final Menu menu) {
            final MenuInflater inflater = mode.getMenuInflater();
            inflater.inflate(R.menu.favorites_contents_action_menu, menu);
            return true;
        }

        @Override
        public void onDestroyActionMode(final ActionMode mode) {
            // Runs whether the user closes the bar or updateActionMode finishes it. Selection and
            // actionMode are cleared first, so the call to updateActionMode re-syncs navigation
            // with the current choice mode.
            itemsView.clearSelection();
            actionMode = null;
            updateActionMode(FavouritesFragment.this);
        }

        @Override
        public boolean onPrepareActionMode(final ActionMode mode, final Menu menu) {
            // Example: three selected items give the title "3".
            mode.setTitle(String.valueOf(itemsView.getSelectedItems().size()));
            return true;
        }

    }
}
