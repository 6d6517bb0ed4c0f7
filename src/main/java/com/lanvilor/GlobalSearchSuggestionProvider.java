/*
 * Recent-query search suggestions provider whose authority comes from a string resource;
 * setupSuggestions runs before super.onCreate, which depends on it.
 */
package com.lanvilor;

import android.content.SearchRecentSuggestionsProvider;

import com.lanvilor.app.R;

public class GlobalSearchSuggestionProvider extends SearchRecentSuggestionsProvider {

    @Override
    public boolean onCreate() {
        setupSuggestions(getContext().getString(R.string.search_suggestions_authority), DATABASE_MODE_QUERIES);
        return super.onCreate();
    }
}
