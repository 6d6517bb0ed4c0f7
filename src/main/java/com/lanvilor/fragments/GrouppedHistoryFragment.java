/*
 * Lists upload or download history grouped by item, taking the history type and time window from
 * the fragment's arguments. onCreateLoader reads view_type, start_time and finish_time, picks the
 * matching selection and builds a provider loader. onLoadFinished wraps the result in a
 * GroupedContentsCursor, which itemsView, the per-item popup menus and source changes all share.
 * onCreateItemMenu picks a menu from the row's parent, owner and the user's permission, and
 * onItemMenuSelected passes the chosen action to ContentsLogic. onStart and onStop manage the
 * title and back arrow, and onActivityCreated records the user id used for ownership checks.
 */
package com.lanvilor.fragments;

import com.lanvilor.activities.PreviewableSplitActivity;
import android.app.Activity;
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

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import app.actions.MenuAnalytics;
import app.adapters.ContentCursorLoader;
import app.notification.message.NotificationMessageView;
import app.preview.ContentsListHost;
import app.preview.LegacyMenuFragment;

import com.lanvilor.SortOrderDialog;
import com.lanvilor.app.R;
import com.lanvilor.client.CloudItem;
import com.lanvilor.core.ContentsCursor;
import com.lanvilor.core.GroupedContentsCursor;
import com.lanvilor.logic.ContentsLogic;
import com.lanvilor.platform.CloudItemRepository;
import com.lanvilor.provider.CloudContract;
import com.lanvilor.utils.SandboxUtils;
import com.lanvilor.utils.UserUtils;
import com.lanvilor.views.items.IItemsPresenter;
import com.lanvilor.views.items.ItemsView;
import com.lanvilor.views.items.list.ListItemMenuView;

public class GrouppedHistoryFragment extends LegacyMenuFragment
        implements LoaderManager.LoaderCallbacks<Cursor>, SortOrderDialog.OnSortOrderChangedListener,
        ItemsView.ItemsListener, ListItemMenuView.MenuActionListener, ContentsListHost {
    /**
     * Not assigned in this class, yet onPrepareOptionsMenu, onCreateLoader and the search methods
     * call it directly, so it must be set before they run.
     */
    ItemsView itemsView;
    /**
     * Latest wrapped result; it is null until the first non-null load, and onCreateItemMenu and
     * onSourceChanged return early while it is null.
     */
    private GroupedContentsCursor groupedCursor;
    /**
     * Read again from the arguments in onStart and onCreateLoader; missing arguments mean
     * UPLOADED.
     */
    private ViewType viewType;
    /**
     * Starts empty and is filled by onActivityCreated from UserUtils.getId(); a null value there counts as owner
     * in onCreateItemMenu.
     */
    private String currentUser = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_groupped_history, container, false);
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        // Reuses the favourites menu with upload hidden; findItem can return null, hence the
        // check.
        inflater.inflate(R.menu.favourites_fragment_menu, menu);
        MenuItem item = menu.findItem(R.id.menu_upload);
        if (item != null) {
            item.setVisible(false);
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Only the switch to the other mode is shown: list mode shows the grid item, and any other
        // mode shows the list item. Both items must exist in the menu.
        final boolean isList = itemsView.getViewMode() == ItemsView.ViewMode.SECTIONED_LIST;
        menu.findItem(R.id.menu_view_type_list).setVisible(!isList);
        menu.findItem(R.id.menu_view_type_grid).setVisible(isList);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (getArguments() != null) {
            // Copies every argument, including view_type and the time window, into the saved
            // state.
            outState.putAll(getArguments());
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Bundle savedInstanceState = getArguments();
        // If arguments exist but hold no view_type, the cast yields null, which later falls
        // through to the downloaded title.
        viewType = savedInstanceState == null
                ? ViewType.UPLOADED
                : (ViewType) savedInstanceState.get("view_type");

        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            // Example: UPLOADED gives uploaded, ADDED_TO_FAVOURITES gives added_to_favourites, and
            // DOWNLOADED or null gives downloaded.
            int idTitle = (viewType == ViewType.UPLOADED)
                    ? R.string.uploaded
                    : (viewType == ViewType.ADDED_TO_FAVOURITES)
                    ? R.string.added_to_favourites
                    : R.string.downloaded;
            actionBar.setTitle(getString(idTitle));
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeAsUpIndicator(R.drawable.back_white);
        }
    }

    @Override
    public void onStop() {
        // Clears the back arrow set in onStart before the stop proceeds.
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(false);
        }
        super.onStop();
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        Activity activity = getActivity();
        // Results for a missing or finishing activity are dropped.
        if (activity == null || activity.isFinishing()) {
            return;
        }

        if (data != null) {
            // A null result keeps the previous cursor in both itemsView and groupedCursor.
            groupedCursor = new GroupedContentsCursor(new ContentsCursor(data));
            itemsView.setCursor(groupedCursor);
        }

        // A PreviewableSplitActivity host is notified on every accepted result, null included.
        if (getActivity() instanceof PreviewableSplitActivity) {
            ((PreviewableSplitActivity) getActivity()).onContentsLoaded();
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            // Returning null while detached means no loader is created for this id.
            return null;
        }

        Uri uri = CloudContract.GroupedHistory.getGroupedHistoryUri();
        Bundle savedInstanceState = getArguments();
        // Derived again here, so the loader does not depend on onStart having run first.
        viewType = savedInstanceState == null
                ? ViewType.UPLOADED
                : (ViewType) savedInstanceState.get("view_type");
        String groupSelection;
        // Upload history shows no loading indicator; the other types show it while loading.
        itemsView.setLoadingProgress(viewType == ViewType.UPLOADED
                ? IItemsPresenter.LoadingProgress.HIDE
                : IItemsPresenter.LoadingProgress.IF_LOADING);

        // The default window runs from 0 to now, and arguments can replace either end. Example:
        // arguments holding only start_time 1000 give the window 1000 to the current time.
        long start_time = 0;
        long finish_time = System.currentTimeMillis();
        if (savedInstanceState != null) {
            start_time = savedInstanceState.getLong("start_time", 0);
            finish_time = savedInstanceState.getLong("finish_time", finish_time);
        }

        // Any type other than UPLOADED, ADDED_TO_FAVOURITES included, uses the download selection.
        groupSelection = (viewType == ViewType.UPLOADED)
                ? CloudContract.GroupedHistory.uploadGroupSelection
                : CloudContract.GroupedHistory.downloadGroupSelection;
        // The four selection arguments repeat start and finish in start, finish, start, finish
        // order to fill the selection's two time ranges.
        return new ContentCursorLoader(activity, uri, null,
                groupSelection,
                new String[]{String.valueOf(start_time), String.valueOf(finish_time),
                        String.valueOf(start_time), String.valueOf(finish_time)},
                null);
    }

    @Override
    public void setSearchQuery(String sourceId) {
        // The query is taken as the source id to mark current in itemsView; getSearchQuery reads
        // it back.
        itemsView.setCurrentSourceId(sourceId);
    }

    @Override
    public ContentsCursor getCursor() {
        return groupedCursor;
    }

    @Override
    public void onSourceChanged(String sourceId) {
        // Moves the shared cursor to that row and, if it is found, hands the cursor to the
        // activity, which must implement NotificationMessageView for the cast to succeed.
        if (groupedCursor == null || !groupedCursor.moveToSourceId(sourceId)) {
            return;
        }

        ((NotificationMessageView) getActivity()).showCursor(groupedCursor);
    }

    @Override
    public String getSearchQuery() {
        return itemsView.getCurrentSourceId();
    }

    @Override
    public boolean onItemSelectionToggled(String sourceId, boolean selected) {
        // Every toggle is accepted without being tracked.
        return true;
    }

    @Override
    public boolean isSearchable() {
        return false;
    }

    @Override
    public void onCreateItemMenu(int id, Menu menu) {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }

        // id is a cursor position, and positions outside the cursor give no menu; moving the
        // shared cursor makes the getters below read this row.
        if (groupedCursor == null || !groupedCursor.moveToPosition(id)) {
            return;
        }

        final MenuInflater menuInflater = activity.getMenuInflater();
        // Rows whose parent is a cache key get the search menu instead of the cloud menus.
        if (SandboxUtils.isCacheKey(groupedCursor.getParentId())) {
            menuInflater.inflate(R.menu.search_popup_menu, menu);
        } else {
            // Owner permission is kept unless the row belongs to another user and the parent item
            // is found in the repository.
            String userPermission = "owner";
            // Example: if the owner id differs from currentUser and the parent item reports read,
            // the read-only menu is inflated; if the parent is not found, owner stays.
            if (!TextUtils.equals(groupedCursor.getOwnerId(), currentUser) && (currentUser != null)) {
                CloudItem item = CloudItemRepository.getItemBySourceId(groupedCursor.getParentId(), false);
                if (item != null) {
                    userPermission = item.getUserPermissions();
                }
            }

            // Only the exact value read selects the restricted menu; any other permission, null
            // included, gets the full menu.
            if ("read".equals(userPermission)) {
                menuInflater.inflate(R.menu.cloud_file_popup_menu_read_permissions, menu);
            } else {
                menuInflater.inflate(R.menu.cloud_file_popup_menu, menu);
            }
        }

        MenuItem downloadItem = menu.findItem(R.id.menu_download);
        if (downloadItem != null) {
            // Download is disabled once the row is available offline. Title example: offline and
            // synchronized gives downloading, offline but not synchronized gives downloaded, and
            // not offline gives download.
            downloadItem.setEnabled(!groupedCursor.isAvailableOffline());
            int titleId = groupedCursor.isAvailableOffline()
                    ? (groupedCursor.isSynchronized()
                    ? R.string.context_menu_downloading
                    : R.string.context_menu_downloaded)
                    : R.string.context_menu_download;
            downloadItem.setTitle(titleId);
        }
    }

    @Override
    public boolean onItemMenuSelected(String sourceId, int id, int menuId) {
        ContentsCursor contentsCursor = groupedCursor;
        // Returns false, leaving the action unhandled, when the source id is not in the current
        // cursor.
        if (!contentsCursor.moveToSourceId(sourceId)) {
            return false;
        }

        // Each selection is tracked by MenuAnalytics before ContentsLogic acts on the positioned
        // cursor and decides the result.
        MenuAnalytics.getInstance().trackMenuItem("My 4shared", menuId);
        return ContentsLogic.getInstance().handleMenuItem(getActivity(), menuId, contentsCursor);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return false;
        }

        int itemId = item.getItemId();
        if (itemId == R.id.menu_sort_order) {
            // Sort is consumed with no further action, and onSortOrderChanged is empty.
            return true;
        } else if (itemId == R.id.menu_view_type_list) {
            itemsView.changeViewMode(ItemsView.ViewMode.SECTIONED_LIST);
            // Invalidating makes onPrepareOptionsMenu run again, so the switch item flips to the
            // other mode.
            activity.supportInvalidateOptionsMenu();
            return true;
        } else if (itemId == R.id.menu_view_type_grid) {
            itemsView.changeViewMode(ItemsView.ViewMode.SECTIONED_GRID);
            activity.supportInvalidateOptionsMenu();
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        currentUser = UserUtils.getId();
    }

    @Override
    public void onSortOrderChanged(int sortBy, int sortOrder) {
    }

    /**
     * Chosen by the view_type argument; it decides the title, the selection and the loading
     * indicator.
     */
    public enum ViewType {
        UPLOADED,
        ADDED_TO_FAVOURITES,
        DOWNLOADED
    }
}
