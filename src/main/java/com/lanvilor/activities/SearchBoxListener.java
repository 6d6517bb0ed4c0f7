/*
 * Connects SearchBox events to SearchActivity. Opening the box or editing its text runs
 * performSearch. Non-empty text refreshes the history items and, when the PackageUtils check
 * passes, starts or restarts loader 2000 with the query. Empty text destroys that loader and shows
 * initial suggestions instead. Submitting saves the query to recent suggestions and runs it on the
 * current pager fragment.
 */
package com.lanvilor.activities;

import android.content.Context;
import android.os.Bundle;
import android.provider.SearchRecentSuggestions;
import android.text.TextUtils;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import loaders.SearchLoaderCallbacks;

import com.lanvilor.app.R;
import com.lanvilor.fragments.ISearchFragment;
import com.lanvilor.sdk.wrapper.utils.PackageUtils;
import com.quinny898.library.persistentsearch.SearchBox;

class SearchBoxListener implements SearchBox.SearchListener {
    final SearchActivity activity;
    SearchBoxListener(SearchActivity activity) {
        this.activity = activity;
    }

    private void performSearch() {
        String query = this.activity.searchBox.getSearchText();
        if (!TextUtils.isEmpty(query)) {
            // The suggestions for the typed text are fetched with argument 2 and become the box's
            // history items.
            SearchActivity.setHistoryItems(this.activity, SearchActivity.getSuggestions(this.activity, query, 2));
            if (PackageUtils.is4shared()) {
                SearchLoaderCallbacks loaderCallback = this.activity.actionHandler;
                LoaderManager loaderManager = LoaderManager.getInstance(this.activity);
                // The Bundle holds exactly three entries: the query, limit 5 and offset 0.
                Bundle bundle = new Bundle(3);
                bundle.putString("query", query);
                bundle.putInt("limit", 5);
                bundle.putInt("offset", 0);
                // initLoader on an id that already exists reuses the old loader and ignores the
                // new Bundle, so restartLoader is needed to apply a changed query.
                Loader<Object> loader = loaderManager.getLoader(2000);
                if (loader == null) {
                    loaderManager.initLoader(2000, bundle, loaderCallback);
                }
                else {
                    loaderManager.restartLoader(2000, bundle, loaderCallback);
                }
            }
        }
        else {
            LoaderManager loaderManager = LoaderManager.getInstance(this.activity);
            // Destroying loader 2000 stops any pending results for earlier text from arriving
            // after the box has been cleared.
            loaderManager.destroyLoader(2000);
            this.activity.searchBox.setInitialResults(SearchActivity.getSuggestions(this.activity, query, 5));
        }
    }

    @Override
    public void onSearchOpened() {
        performSearch();
    }

    @Override
    public void onSearchClosed() {
        this.activity.showSearchBox = false;
        this.activity.searchBox.hideCircularly(this.activity);
        this.activity.searchBox.clearFocus();
    }

    @Override
    public void onSearchTermChanged() {
        performSearch();
    }

    @Override
    public void onSearch(String query) {
        this.activity.searchBox.clearFocus();
        this.activity.searchEditText.setText(query);
        Context context = this.activity;
        // Mode 1 must match the mode configured on the suggestions provider behind this authority.
        new SearchRecentSuggestions(context, context.getString(R.string.search_suggestions_authority), 1).saveRecentQuery(query, null);
        ISearchFragment fragment = this.activity.pagerAdapter.getCurrentFragment(this.activity.viewPager);
        if (query != null) {
            fragment.search(query);
        }
    }

}
