/*
 * Hosts a tabbed search screen: a ViewPager of search fragments, one per SearchController
 * category, under a persistent SearchBox whose list mixes two kinds of SearchItem. Items flagged
 * original are replaced by setHistoryItems and the rest by addSuggestions, so each update leaves
 * the other kind intact. The query lives in the static searchQuery, so it is shared by every
 * instance. The chosen list or grid view mode is pushed to each existing fragment and saved across
 * recreation. A one-shot receiver shows where a finished upload landed when that destination is
 * the download directory.
 */
package com.lanvilor.activities;

import actions.ActionHandler;
import app.adapters.SearchPagerAdapter;
import app.notification.message.BooleanCallback;
import app.dispatch.ActionDispatchTask;
import app.api.DownloadUtils;
import app.preview.ContentsListHost;
import search.SearchItem;
import tips.TipsManager;
import app.ui.SnackbarHelper;

import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.LambdaGroup;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.astuetz.PagerSlidingTabStrip;
import com.lanvilor.GlobalSearchSuggestionProvider;
import com.lanvilor.app.R;
import com.lanvilor.controllers.SearchController;
import com.lanvilor.core.ContentsCursor;
import com.lanvilor.fragments.ISearchFragment;
import com.lanvilor.fragments.ISearchFragment.ViewMode;
import com.lanvilor.logic.ContentsLogic;
import com.lanvilor.sdk.wrapper.utils.DoubleTapGuard;
import com.lanvilor.sdk.wrapper.utils.PackageUtils;
import com.lanvilor.utils.Log;
import com.lanvilor.utils.SandboxUtils;
import com.lanvilor.utils.ViewUtils;
import com.lanvilor.views.ToolbarWithActionMode;
import com.quinny898.library.persistentsearch.SearchBox;

import java.util.ArrayList;
import java.util.List;

public class SearchActivity extends PreviewableSplitActivity implements BooleanCallback, ISearchFragment.ViewModeProvider {

    public static final int DEFAULT_PAGE_INDEX = 0;
    /**
     * Static, so the last query survives activity recreation in the same process and is seeded
     * into searchEditText by onCreate.
     */
    static String searchQuery = "";
    ViewPager viewPager;
    SearchPagerAdapter pagerAdapter;
    SearchBox searchBox;
    EditText searchEditText;
    ActionHandler actionHandler;
    private Toolbar toolbar;
    protected TipsManager lifecycleHelper;
    /**
     * UNDEFINED means the user has not picked list or grid; onPrepareOptionsMenu then falls back
     * to a per-category default.
     */
    private ViewMode viewMode = ViewMode.UNDEFINED;
    boolean showSearchBox = true;
    /**
     * False when the activity is rebuilt from saved state, which makes applySearchQuery toggle the
     * box instead of re-running the search.
     */
    private boolean firstLaunch = true;
    private final SearchController searchController = new SearchController();
    private SearchController.SearchCategory searchCategory = SearchController.SearchCategory.DEFAULT;
    /**
     * Non-null only while the receiver is registered; both onReceive and onDestroy null it after
     * unregistering, so it is never unregistered twice.
     */
    private UploadStatusReceiver2 uploadStatusReceiver = null;

    public static void addSuggestions(final SearchActivity searchActivity, List<String> foundSuggestions) {
        final ArrayList<SearchItem> suggestions = new ArrayList<SearchItem>();
        // Only entries flagged original are kept; every unflagged entry is dropped and replaced by
        // the new suggestions below.
        for (SearchItem item : searchActivity.searchBox.getSearchables()) {
            if (item.original) {
                suggestions.add(item);
            }
        }
        for (String foundSuggestion : foundSuggestions) {
            // New entries get original = false, so a later setHistoryItems keeps them and the next
            // addSuggestions replaces them.
            suggestions.add(new SearchItem(foundSuggestion, false));
        }
        searchActivity.searchBox.setSearchables(suggestions);
        searchActivity.searchBox.updateResults();
    }

    public static void handleClick(SearchActivity searchActivity, View view) {
        searchActivity.searchBox.revealFromMenuItem(R.id.searchEditText, searchActivity);
    }

    public static void applySearchQuery(SearchActivity searchActivity) {
        // A first launch with a stored query and a live fragment runs the search directly;
        // otherwise the edit text's click listener is fired. A rebuilt activity only toggles the
        // box.
        if (searchActivity.firstLaunch) {
            if (!TextUtils.isEmpty(searchQuery) && searchActivity.getActiveFragment() != null) {
                // getActiveFragment can return null before the pager has created the current page,
                // hence the null check above.
                searchActivity.getActiveFragment().search(searchQuery);
            } else {
                searchActivity.searchEditText.performClick();
            }
        } else {
            searchActivity.searchBox.toggleSearch();
        }
    }

    static ArrayList getSuggestions(SearchActivity searchActivity, String query, int limit) {
        final List<String> suggested = new ArrayList<String>();
        // Results are wrapped with original = true, the flag setHistoryItems treats as its own
        // kind of entry.
        suggested.addAll(FindSuggestion(searchActivity, query, limit));
        final ArrayList<SearchItem> returns = new ArrayList<SearchItem>();
        for (String foundSuggestion : suggested) {
            returns.add(new SearchItem(foundSuggestion, true));
        }
        return returns;
    }

    private static List<String> FindSuggestion(SearchActivity searchActivity, String query, int maxCount) {
        List<String> suggestions = new ArrayList<String>(maxCount);
        ContentResolver cr = PackageUtils.getContentResolver();
        Context context = PackageUtils.getAppContext();

        // Looks up this activity's searchable configuration; with no configuration or no suggest
        // authority the method returns an empty list without querying.
        SearchManager searchManager = (SearchManager) context.getSystemService(Context.SEARCH_SERVICE);
        SearchableInfo searchableInfo = searchManager.getSearchableInfo(searchActivity.getComponentName());
        if (searchableInfo == null) {
            return suggestions;
        }

        String authority = searchableInfo.getSuggestAuthority();
        if (authority == null) {
            return suggestions;
        }

        final Uri.Builder uriBuilder = new Uri.Builder()
                .scheme(ContentResolver.SCHEME_CONTENT)
                .authority(authority)
                .query("")
                .fragment("");
        final String contentPath = searchableInfo.getSuggestPath();
        if (contentPath != null) {
            uriBuilder.appendEncodedPath(contentPath);
        }
        uriBuilder.appendPath(SearchManager.SUGGEST_URI_PATH_QUERY);
        final String dataPath = searchableInfo.getSuggestSelection();
        String[] selArgs = null;
        // With a suggest selection the query travels as the single selection argument; without one
        // it is appended as the last path segment.
        if (dataPath != null) {
            selArgs = new String[]{query};
        } else {
            uriBuilder.appendPath(query);
        }
        // Zero or a negative maxCount adds no limit parameter, and the read loop below then adds
        // nothing, so the result is empty.
        if (maxCount > 0) {
            uriBuilder.appendQueryParameter("limit", String.valueOf(maxCount));
        }

        Cursor cursor = cr.query(uriBuilder.build(), null, dataPath, selArgs, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    for (int i = 0; i < maxCount; i++) {
                        // getColumnIndexOrThrow throws if the provider returns no query column. At
                        // most maxCount rows are read even if the provider ignores the limit
                        // parameter.
                        suggestions.add(cursor.getString(cursor.getColumnIndexOrThrow(SearchManager.SUGGEST_COLUMN_QUERY)));
                        if (!cursor.moveToNext()) {
                            break;
                        }
                    }
                }
            } finally {
                // Closed in finally so the cursor is released even when a column lookup throws.
                cursor.close();
            }
        }
        return suggestions;
    }

    static void setHistoryItems(SearchActivity searchActivity, ArrayList newHistoryItems) {
        final ArrayList<SearchItem> oldSettings = searchActivity.searchBox.getSearchables();
        // New history comes first, followed by the old unflagged suggestions, which keeps the
        // suggestions that addSuggestions put in place.
        final ArrayList<SearchItem> settings = new ArrayList<SearchItem>(newHistoryItems);
        for (SearchItem item : oldSettings) {
            if (!item.original) {
                settings.add(item);
            }
        }
        searchActivity.searchBox.setSearchables(settings);
        searchActivity.searchBox.updateResults();
    }

    final ISearchFragment getActiveFragment() {
        // May be null while the current page's fragment does not exist yet; callers in this class
        // check for that.
        return pagerAdapter.getCurrentFragment(viewPager);
    }

    /**
     * After a page change has pushed the query to the new tab, the toolbar of the shown details
     * is brought up to date.
     */
    void refreshSearch() {
        updateUI();
    }

    /**
     * The layout menu depends on the current tab, so it is rebuilt after every page change.
     */
    void finishPageChange() {
        supportInvalidateOptionsMenu();
    }

    public static void setSearchQuery(String query) {
        SearchActivity.searchQuery = query;
    }

    @Override
    public Toolbar getToolbar() {
        return toolbar;
    }

    @Override
    public String getSubtitle() {
        final ContentsListHost activeFragment = getActiveFragment();
        // The subtitle is the active fragment's query, or null when no fragment is showing.
        return activeFragment == null ? null : activeFragment.getSearchQuery();
    }

    @Override
    public ISearchFragment.ViewMode getViewMode() {
        return viewMode;
    }

    @Override
    public ContentsCursor getCursor() {
        ContentsListHost activeFragment = getActiveFragment();
        return activeFragment != null ? activeFragment.getCursor() : null;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Any touch outside the shared snackbar dismisses it before the event reaches the views.
        SnackbarHelper.getSharedInstance().dismissIfTouchedOutside(event);
        try {
            return super.dispatchTouchEvent(event);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    @Override
    public Fragment getCurrentFragment() {
        return (Fragment) getActiveFragment();
    }

    public SearchController.SearchCategory getSearchCategory2() {
        // Maps the current pager index back to its category through the same SearchController that
        // built the pages.
        return searchController.getSearchPageInfo(viewPager.getCurrentItem()).getSearchCategory();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ContentsListHost activeFragment = pagerAdapter.getCurrentFragment(viewPager);
        if (activeFragment != null) {
            try {
                activeFragment.getCursor();
            } catch (IllegalStateException e) {
                Log.debug("SearchActivity", "onActivityResult get cursor failed: " + e.getMessage());
            }
        }
        // Every result is also handed to ContentsLogic, whatever fragment is active.
        ContentsLogic.getInstance().onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Back presses the guard rejects are ignored entirely.
        if (!DoubleTapGuard.allowActivityTap(this)) {
            return;
        }

        // Back first closes an open search box and leaves the activity only when the box is
        // already closed.
        if (searchBox.isSearchOpened()) {
            searchBox.closeSearch();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        if (savedInstanceState != null) {
            firstLaunch = false;
            // The view mode is stored as an enum ordinal, so reordering ViewMode would break
            // restoring saved state.
            viewMode = ViewMode.values()[savedInstanceState.getInt("view_mode")];
            showSearchBox = savedInstanceState.getBoolean("show_search_box");
        } else {
            final Intent intent = getIntent();
            if (intent != null) {
                // Intent extras are read only on a fresh start; on recreation the saved bundle
                // takes their place.
                if (intent.hasExtra("category")) {
                    searchCategory = (SearchController.SearchCategory)
                            intent.getSerializableExtra("category");
                }
                if (intent.hasExtra("show_search_box")) {
                    showSearchBox = intent.getBooleanExtra("show_search_box", false);
                    // Removing the extra from the intent keeps a later getIntent from reopening
                    // the box against the user's last choice.
                    intent.removeExtra("show_search_box");
                }
            }
        }

        toolbar = ((ToolbarWithActionMode) findViewById(R.id.toolbarWithActionMode)).getToolbar();
        setSupportActionBar(toolbar);

        final ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar == null) {
            Log.warn("SearchActivity", "ActionBar is null!");
        } else {
            supportActionBar.setDisplayHomeAsUpEnabled(true);
            supportActionBar.setDisplayShowHomeEnabled(false);
        }

        final PagerSlidingTabStrip slidingTabLayout = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        viewPager = (ViewPager) findViewById(R.id.pager);

        pagerAdapter = new SearchPagerAdapter(getSupportFragmentManager(), this.searchController);
        viewPager.setAdapter(pagerAdapter);
        slidingTabLayout.setShouldExpand(true);
        slidingTabLayout.setViewPager(viewPager);
        // Tabs are shown only when one of the two PackageUtils package checks passes;
        // onPrepareOptionsMenu uses the same test for the layout menu.
        ViewUtils.setVisible(slidingTabLayout, PackageUtils.is4shared() || PackageUtils.is4Sync());

        // The initial page is chosen from the category extra, or from DEFAULT when none is given.
        viewPager.setCurrentItem(searchController.getPageIdxByCategory(searchCategory));
        // The listener goes on the tab strip, which forwards the pager's page changes to
        // SearchPageChangeListener.
        slidingTabLayout.setOnPageChangeListener(new SearchPageChangeListener(this));

        searchBox = (SearchBox) findViewById(R.id.search_box);
        searchBox.setHistoryIcon(R.drawable.search_history_50);
        searchBox.setSearchIcon(R.drawable.search_50);
        searchBox.clearFocus();

        searchEditText = (EditText) findViewById(R.id.searchEditText);

        searchEditText.setOnClickListener(new com.artifex.mupdfdemo.MultiTargetClickListener(this, 5));

        searchEditText.setText(searchQuery);
        searchBox.setLogoText("");
        searchBox.setSearchListener(new SearchBoxListener(this));

        actionHandler = new ActionHandler(new ActionDispatchTask(this, 1));

        // The upload receiver is set up only until the preference download_dir_shown is true.
        if (!PackageUtils.getDefaultSharedPreferences().getBoolean("download_dir_shown", false)) {
            uploadStatusReceiver = new UploadStatusReceiver2(true);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.search_options_menu, menu);
        super.onCreateOptionsMenu(menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        if (uploadStatusReceiver != null) {
            PackageUtils.getLocalBroadcastManager().unregisterReceiver(uploadStatusReceiver);
            uploadStatusReceiver = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int menuItemId = item.getItemId();
        if ((menuItemId == R.id.menu_view_type_list) || (menuItemId == R.id.menu_view_type_grid)) {
            final ViewMode viewMode = (menuItemId == R.id.menu_view_type_list)
                    ? ViewMode.LIST : ViewMode.GRID;
            this.viewMode = viewMode;
            supportInvalidateOptionsMenu();
            // Every page that already has a fragment is switched at once. Pages not created yet
            // are skipped, and the mode stays available through getViewMode.
            for (int i = 0; i < pagerAdapter.getCount(); ++i) {
                final ISearchFragment searchFragment = pagerAdapter.getExistingFragment(null, i);
                if (searchFragment != null) {
                    searchFragment.setViewMode(viewMode);
                }
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        final InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null && inputMethodManager.isActive()) {
            final View view = getCurrentFocus();
            if (view != null) {
                inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
        // lifecycleHelper is not assigned in this class; a subclass must set it before the first
        // onPause, as SearchActivity_ does in its onCreate.
        lifecycleHelper.dismissTips(this);
        super.onPause();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        final boolean canShowLayoutMenu = PackageUtils.is4shared() || PackageUtils.is4Sync();

        boolean showGrid = false;
        if (canShowLayoutMenu) {
            // With no explicit mode, image and video tabs default to grid and all other tabs to
            // list.
            ViewMode defaultViewMode = ViewMode.UNDEFINED;
            if (viewMode == defaultViewMode) {
                final Bundle arguments = pagerAdapter.getItem(viewPager.getCurrentItem()).getArguments();
                if (arguments != null) {
                    final SearchController.SearchCategory category = (SearchController.SearchCategory)
                            arguments.getSerializable("category");
                    if ((category == SearchController.SearchCategory.IMAGES) ||
                            (category == SearchController.SearchCategory.VIDEOS)) {
                        defaultViewMode = ViewMode.GRID;
                    }
                }
            }
            // showGrid means the grid toggle is offered, i.e. the current look is list. Example:
            // mode UNDEFINED on an IMAGES tab gives default GRID, so showGrid is false and only
            // the list item is shown.
            showGrid = (viewMode == ViewMode.LIST) ||
                    (viewMode == ViewMode.UNDEFINED && defaultViewMode == ViewMode.UNDEFINED);
        }

        final MenuItem listViewItem = menu.findItem(R.id.menu_view_type_list);
        if (listViewItem != null) {
            listViewItem.setVisible(canShowLayoutMenu && !showGrid);
        }

        final MenuItem gridViewItem = menu.findItem(R.id.menu_view_type_grid);
        if (gridViewItem != null) {
            gridViewItem.setVisible(canShowLayoutMenu && showGrid);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (this.showSearchBox) {
            // The task is posted to the search box's queue, not run inline, so it runs after this
            // resume completes.
            searchBox.post(new LambdaGroup(this, 5));
        } else {
            searchBox.clearFocus();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("view_mode", viewMode.ordinal());
        // The box's actual open state is saved, not the original flag, so a rebuilt activity
        // reopens it only if the user left it open.
        outState.putBoolean("show_search_box", searchBox.isSearchOpened());
    }

    @Override
    public void onResult(boolean show) {
        // Shows or hides the whole app bar at the callback's request.
        ViewUtils.setVisible(findViewById(R.id.app_bar_layout), show);
    }

    private class UploadStatusReceiver2 extends BroadcastReceiver {
        public UploadStatusReceiver2(boolean enabled) {
            if (enabled) {
                PackageUtils.getLocalBroadcastManager().registerReceiver(this, new IntentFilter("upload_status_proceed"));
            }
        }
        @Override
        public void onReceive(Context context, Intent intent) {
            final String destination = intent.getStringExtra("destination");
            // Only a non-empty destination equal to the current download directory counts; other
            // upload broadcasts are ignored and the receiver stays registered.
            if (!TextUtils.isEmpty(destination) && TextUtils.equals(destination, DownloadUtils.getDownloadDir())) {
                PackageUtils.runInUIThread(new DownloadLocationMessage(SearchActivity.this, SearchActivity.this, SandboxUtils.getDisplayPath(destination)));
                // After the message is posted the receiver unregisters itself, so it is shown at
                // most once per activity instance.
                PackageUtils.getLocalBroadcastManager().unregisterReceiver(this);
                uploadStatusReceiver = null;
            }
        }
    }
}
