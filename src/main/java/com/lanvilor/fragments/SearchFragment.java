/*
 * Shows search results for one category in an ItemsView and fetches more results from the server
 * as the user scrolls. A search(query) call resets the paging state and starts a loader keyed by
 * the category URI. onCreateLoader adds the query to that URI, and onLoadFinished hands the cursor
 * to the view. When one of the last pages comes into view, onPageChanged calls refreshIfChanged,
 * which asks for the next 20 results starting at the current row count. lastCount and
 * loadingNextData are shared between these steps and keep the same page from being requested
 * twice.
 */
package com.lanvilor.fragments;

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
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.lanvilor.FileListFragment;
import com.lanvilor.activities.Previewable;
import com.lanvilor.activities.PreviewableSplitActivity;
import com.lanvilor.activities.SearchActivity;
import com.lanvilor.app.R;
import com.lanvilor.controllers.SearchController;
import com.lanvilor.core.ContentsCursor;
import com.lanvilor.logic.ContentsLogic;
import com.lanvilor.provider.CloudContract;
import com.lanvilor.sdk.apis.SearchRequestBuilder;
import com.lanvilor.sdk.client.ConnectionHelper;
import com.lanvilor.sdk.wrapper.utils.PackageUtils;
import com.lanvilor.syncadapter.SyncService;
import com.lanvilor.utils.ConvertUtils;
import com.lanvilor.utils.ViewUtils;
import com.lanvilor.views.items.IItemsPresenter;
import com.lanvilor.views.items.ItemsView;
import com.lanvilor.views.items.list.ListItemMenuView;
import com.lanvilor.views.placeholders.PlaceholdersController;

import app.actions.MenuAnalytics;
import app.adapters.ContentCursorLoader;
import app.adapters.DefaultContentsAdapter;
import app.preview.SearchResultsRunnable;
import tips.TipsManager;

/**
 * The hosting activity must implement ISearchFragment.ViewModeProvider, as checked in onAttach;
 * onLoadFinished and onSourceChanged also cast it to PreviewableSplitActivity and Previewable.
 */
public class SearchFragment extends Fragment implements ISearchFragment, ListItemMenuView.MenuActionListener,
        ItemsView.ItemsListener, LoaderManager.LoaderCallbacks, ItemsView.ItemsHost {
    public static final int ZERO = 0;
    /**
     * Row count the last page request was based on. -1 means nothing has been requested yet for
     * the current query, so the first load always differs from it and triggers a request.
     */
    protected int lastCount = -1;
    /**
     * Starts true, so onPageChanged requests nothing until the first load finishes or search
     * resets the flag to false.
     */
    protected boolean loadingNextData = true;
    /**
     * Query sent to the loader and to the remote search; it is separate from the source id that
     * setSearchQuery and getSearchQuery use.
     */
    private String searchQuery;
    private RelativeLayout rootLayout;
    private ItemsView itemsView;
    /**
     * Set in onAttach and cleared in onDetach; getViewMode reads it, so the mode can only be
     * worked out while the fragment is attached.
     */
    private ISearchFragment.ViewModeProvider container;

    private ItemsView.ViewMode getViewMode() {
        // With no mode chosen, image and video categories open as a grid and all others as a list.
        // A chosen LIST stays a list, and any other chosen mode becomes a grid.
        if (container.getViewMode() == ISearchFragment.ViewMode.UNDEFINED) {
            return getSearchCategory() == SearchController.SearchCategory.IMAGES
                    || getSearchCategory() == SearchController.SearchCategory.VIDEOS ?
                    ItemsView.ViewMode.GRID : ItemsView.ViewMode.LIST;
        }

        return container.getViewMode() == ISearchFragment.ViewMode.LIST ? ItemsView.ViewMode.LIST : ItemsView.ViewMode.GRID;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // Read back in onViewCreated, before onStart checks it, so a recreated fragment reloads
        // the same query.
        outState.putString("searchQuery", searchQuery);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Null until the first search, so no loader runs before a query exists. The empty string
        // set on a lost connection is not null, so that case still reloads.
        if (searchQuery != null) {
            startLoader();
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // rootLayout is the view inflated in onCreateView, so this lookup depends on onCreateView
        // having run first.
        itemsView = (ItemsView) ViewUtils.findView(rootLayout, R.id.items_view);
        if (savedInstanceState != null) {
            searchQuery = savedInstanceState.getString("searchQuery");
        }
        itemsView.changeViewMode(getViewMode());
        itemsView.setMenuCallback(this);
        itemsView.setItemsListener(this);
        itemsView.setLoadingProgress(IItemsPresenter.LoadingProgress.IF_LOADING);
        itemsView.setShowEmptyView(false);
        // The pre-search placeholder stays until onCreateLoader switches the view to content.
        itemsView.showPlaceholder(PlaceholdersController.Flow.BEFORE_SEARCH);
        itemsView.setFragmentHost(this);
        itemsView.setHighlightCurrentSource(ViewUtils.shouldHighlightSource());

        DefaultContentsAdapter adapter = new DefaultContentsAdapter(itemsView.getContext());
        itemsView.setAdapter(adapter);
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // Applies the mode from getViewMode again once the view's saved state has been restored.
        itemsView.changeViewMode(getViewMode());
    }

    @Override
    public void onLoadFinished(@NonNull Loader loader, Object data) {
        Cursor cursor = (Cursor) data;
        // Cleared before the activity check, so a finished load always allows paging again, even
        // when the result is dropped.
        loadingNextData = false;
        final FragmentActivity activity = getActivity();
        if (!ViewUtils.isAlive(activity)) {
            return;
        }

        if (cursor != null) {
            ContentsCursor contentsCursor = new ContentsCursor(cursor);
            itemsView.setCursor(contentsCursor);

            if (cursor.getCount() == ZERO) {
                // Empty results in a non-favourites category while offline clear the query and
                // show the no-connection placeholder. Otherwise refreshIfChanged decides. On the
                // first load of a query, lastCount is -1 and the count is 0, so it sets lastCount
                // to 0, starts a request and returns true, and no empty placeholder shows yet. If
                // that request again yields 0 rows, 0 equals lastCount, it returns false, and
                // EMPTY_SEARCH is shown.
                if (getSearchCategory() != SearchController.SearchCategory.FAVOURITES && !ConnectionHelper.isNetworkAvailable(false)) {
                    searchQuery = "";
                    itemsView.showPlaceholder(PlaceholdersController.Flow.NO_CONNECTION);
                } else if (!refreshIfChanged()) {
                    itemsView.showPlaceholder(PlaceholdersController.Flow.EMPTY_SEARCH);
                }
                itemsView.setShowEmptyView(false);
            } else {
                // Posted so the tip is shown on the view's thread after this callback has
                // returned.
                itemsView.post(() -> TipsManager.getInstance().getCallbacks().showNextTip(activity));
            }

            ((PreviewableSplitActivity) activity).onContentsLoaded();
        }
        ((Previewable) activity).clearSelection();
    }

    @Override
    public void onLoaderReset(@NonNull Loader loader) {
    }

    @Nullable
    @Override
    public Loader<Cursor> onCreateLoader(int id, @NonNull Bundle args) {
        FragmentActivity activity = getActivity();
        if (!ViewUtils.isAlive(activity)) {
            return null;
        }

        // A null or empty query adds no search parameter, so the URI asks for the category's rows
        // alone.
        String searchQuery = args.getString("query");
        Uri contentsUri = getContentsUri(args);
        Uri.Builder uriBuilder = contentsUri.buildUpon();

        if (!TextUtils.isEmpty(searchQuery)) {
            uriBuilder.appendQueryParameter("global_files_query", searchQuery);
        }
        uriBuilder.appendQueryParameter("global_files_request_uuid", "");
        // startLoader never puts count, so its loads carry no limit.
        if (args.containsKey("count")) {
            uriBuilder.appendQueryParameter("limit", String.valueOf(args.getInt("count")));
        }
        // Switches from any placeholder to content, with the empty view enabled while the load
        // runs; onLoadFinished turns it off again for empty results.
        itemsView.showContent();
        itemsView.setShowEmptyView(true);
        return new ContentCursorLoader(activity, uriBuilder.build(), null, null, null,
                "global_index");
    }

    @Nullable
    @Override
    public ContentsCursor getCursor() {
        // Null once onDestroyView has released the view, and every caller checks for that.
        return itemsView != null ? itemsView.getContentsCursor() : null;
    }

    @Override
    public void setSearchQuery(@Nullable String searchQuery) {
        // Stores the value only as the view's current source id; neither the searchQuery field nor
        // the loaders are touched.
        if (itemsView != null) {
            itemsView.setCurrentSourceId(searchQuery);
        }
    }

    @Override
    public void onSourceChanged(@NonNull String itemKey) {
        ContentsCursor cursor = getCursor();

        // The activity shows the row only when its key is found in the current results.
        if (cursor != null && cursor.moveToSourceId(itemKey)) {
            ((PreviewableSplitActivity) getActivity()).showCursor(cursor);
        }
    }

    @Override
    public void setViewMode(@NonNull final ISearchFragment.ViewMode viewMode) {
        // Runs on the UI thread once the fragment is ready. GRID maps to a grid and any other
        // mode, UNDEFINED included, maps to a list, whereas getViewMode picks by category for
        // UNDEFINED.
        PackageUtils.runInUIThread(new PackageUtils.FragmentRunnable(this) {

            @Override
            public void onFragmentReady(@NonNull Fragment fragment) {
                if (itemsView != null) {
                    itemsView.changeViewMode(viewMode == ISearchFragment.ViewMode.GRID ?
                                    ItemsView.ViewMode.GRID : ItemsView.ViewMode.LIST
                    );
                }

            }
        });
    }

    @Override
    public void hideMenu() {
        if (itemsView != null) {
            itemsView.closeMenu();
        }
    }

    @Override
    public String getSearchQuery() {
        // Returns the source id that setSearchQuery stored on the view, or null when there is no
        // view.
        return itemsView != null ? itemsView.getCurrentSourceId() : null;
    }

    @Override
    public boolean isSearchable() {
        return false;
    }

    @Override
    public void onCreateItemMenu(int position, @NonNull Menu menu) {
        Activity activity = getActivity();
        if (!ViewUtils.isAlive(activity)) {
            return;
        }
        ContentsCursor cursor = getCursor();
        // The row at the tapped position must exist, because setDownloadMenuItem reads the
        // download state from the cursor as it is positioned here.
        if (cursor == null || !cursor.moveToPosition(position)) {
            return;
        }

        MenuInflater menuInflater = activity.getMenuInflater();
        menuInflater.inflate(R.menu.search_popup_menu, menu);

        final MenuItem menuItem = menu.findItem(R.id.menu_download);
        if (menuItem != null) {
            FileListFragment.setDownloadMenuItem(menuItem, cursor);
        }
    }

    @Override
    public boolean onItemMenuSelected(@NonNull String itemKey, int position, int itemId) {
        FragmentActivity activity = getActivity();
        if (!ViewUtils.isAlive(activity)) {
            return false;
        }
        ContentsCursor cursor = getCursor();
        // The row is found by its key rather than its position, so the action applies to the item
        // the key names.
        if (cursor == null || !cursor.moveToSourceId(itemKey)) {
            return false;
        }

        // Both branches record the menu use; adding to the account also dismisses the current tip.
        if (itemId == R.id.menu_add_to_account) {
            TipsManager.getInstance().getCallbacks().markDismissed();
            MenuAnalytics.getInstance().trackMenuItem("Search", itemId);
        } else {
            MenuAnalytics.getInstance().trackMenuItem("Search", itemId);
        }

        return ContentsLogic.getInstance().handleMenuItem(activity, itemId, cursor);
    }

    @Override
    public boolean onItemSelectionToggled(@NonNull String itemKey, boolean selected) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        Activity activity = getActivity();

        if (!ViewUtils.isAlive(activity)) {
            return false;
        }
        switch (item.getItemId()) {
            // The toolbar home item acts as back; every other item returns false so that other
            // handlers can process it.
            case android.R.id.home:
                activity.onBackPressed();
                return true;
            default:
                return false;
        }
    }

    @Override
    public void onAttach(@NonNull Activity activity) {
        super.onAttach(activity);

        try {
            // Failing at attach time means getViewMode never runs against a host without a
            // view-mode provider.
            container = (ISearchFragment.ViewModeProvider) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement ISearchContainer");
        }
    }

    public Uri getContentsUri(Bundle args) {
        SearchController.SearchCategory searchCategory = getSearchCategory();
        // Favourites use the fixed category id 100, and other categories use the ordinal of their
        // search category. Reordering that enum therefore changes these URIs and the loader ids
        // derived from them.
        if (searchCategory == SearchController.SearchCategory.FAVOURITES) {
            return CloudContract.Files2.getSearchCategoryUri(100L);
        } else {
            return CloudContract.Files2.getSearchCategoryUri(searchCategory.getCategorySearch().ordinal());
        }
    }

    protected SearchController.SearchCategory getSearchCategory() {
        // Requires fragment arguments holding a category; if getArguments returns null, this call
        // throws.
        return (SearchController.SearchCategory) getArguments().getSerializable("category");
    }

    void onPageChanged(int pageIndex, int pageCount) {
        // Fires only when the host is a SearchActivity showing this fragment's category, the page
        // is one of the last four, and no load is pending. Example: with pageCount 20, page
        // indexes 16 to 19 pass (16 > 15), but 15 does not.
        if (getActivity() instanceof SearchActivity &&
                (((SearchActivity) getActivity()).getSearchCategory2() == getSearchCategory()) &&
                (pageIndex > pageCount - 5) &&
                !isLoadingNextData()) {

            refreshIfChanged();
        }
    }

    public boolean isLoadingNextData() {
        return loadingNextData;
    }

    // Requests the next page of results when the number of loaded items has changed.
    public boolean refreshIfChanged() {
        ContentsCursor contentsCursor = getCursor();
        if ((contentsCursor != null) && (lastCount != contentsCursor.getCount())) {
            // A first request for a query (lastCount -1 or 0) leaves the flag false; later
            // requests set it true until onLoadFinished clears it, which holds back onPageChanged
            // in the meantime. Example: with lastCount 20 and 40 rows loaded, the flag becomes
            // true, lastCount becomes 40, and 20 more rows are requested from offset 40.
            loadingNextData = lastCount > ZERO;

            lastCount = contentsCursor.getCount();
            SearchActivity.setSearchQuery(searchQuery);
            if (getSearchCategory() == SearchController.SearchCategory.FAVOURITES) {
                // Favourites are fetched by a background task, with the row count as the offset
                // and 20 as the page size.
                SearchResultsRunnable task = new SearchResultsRunnable(searchQuery, contentsCursor.getCount(), 20);
                PackageUtils.runInBackground(task);
            } else {
                String categoryEx = getArguments().getString("category_ex");
                String categoryExValue = getArguments().getString("category_ex_value");
                // An extra filter is sent only when both its name and its value are non-empty;
                // otherwise the search runs without one.
                if (TextUtils.isEmpty(categoryEx) || TextUtils.isEmpty(categoryExValue)) {
                    SyncService.globalFilesSearch(getSearchCategory().getCategorySearch(), null, searchQuery,
                            contentsCursor.getCount(), 20);
                } else {
                    SearchRequestBuilder.SearchCategoryFilter categoryExFilter =
                            new SearchRequestBuilder.SearchCategoryFilter(categoryEx, categoryExValue);

                    SyncService.globalFilesSearch(getSearchCategory().getCategorySearch(),
                            new SearchRequestBuilder.SearchCategoryFilter[]{categoryExFilter},
                            searchQuery, contentsCursor.getCount(), 20);
                }
            }

            return true;
        }
        // With no cursor, or no change in row count since the last request, there is nothing new
        // to page from.
        return false;
    }

    protected void startLoader() {
        LoaderManager loaderManager = LoaderManager.getInstance(this);
        // onCreateLoader reads the query from this bundle. The category put here does not reach
        // the URI, because getContentsUri takes it from the fragment arguments.
        Bundle bundle = new Bundle();
        bundle.putSerializable("category", getSearchCategory());
        bundle.putString("query", searchQuery);
        // One loader per category: a new query restarts it, so no loader of an earlier query stays
        // to deliver its rows again when the search rows change.
        int id = (int) ConvertUtils.hashAll(getContentsUri(bundle));
        Loader loader = loaderManager.getLoader(id);

        // initLoader would reuse an existing loader with its old arguments, so an existing loader
        // is restarted to apply the new query.
        if (loader != null) {
            loaderManager.restartLoader(id, bundle, this);
        } else {
            loaderManager.initLoader(id, bundle, this);
        }
    }

    @Override
    public void onDestroyView() {
        // Detaching and clearing itemsView makes later callbacks that check for null, such as
        // search or setViewMode, skip their view work.
        if (itemsView != null) {
            itemsView.detach();
            itemsView = null;
        }

        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // From here until the next onAttach, getViewMode cannot run, because it reads container.
        container = null;
    }

    @NonNull
    @Override
    public String toString() {
        // No separator comes before hash, which gives strings such as
        // SearchFragment{category=IMAGEShash=12345}.
        return new StringBuilder("SearchFragment{category=").append(getSearchCategory()).append("hash=").append(hashCode()).append("}").toString();
    }

    @Override
    public void search(@NonNull String query) {
        // A repeated query is ignored. A new one resets paging, so its first loaded result starts
        // a fresh request from lastCount -1.
        if (!TextUtils.equals(query, searchQuery)) {
            searchQuery = query;
            loadingNextData = false;
            lastCount = -1;
            // If itemsView is null when this runs, nothing loads here; onStart later starts the
            // loader because searchQuery is now set.
            PackageUtils.runInUIThread(new PackageUtils.FragmentRunnable(this) {
                @Override
                public void onFragmentReady(@NonNull Fragment fragment) {
                    if (itemsView != null) {
                        itemsView.showContent();
                        itemsView.setShowEmptyView(true);
                        startLoader();
                    }
                }
            });
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {

        rootLayout = (RelativeLayout) inflater.inflate(R.layout.fragment_search, container,
                false);
        // Enables the options menu so that onOptionsItemSelected receives the home item.
        setHasOptionsMenu(true);

        return rootLayout;
    }
}
