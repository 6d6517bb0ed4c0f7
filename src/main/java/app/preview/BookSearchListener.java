/*
 * Handles search box events for a BookPreviewFragment, keeping its searchShown and searchQuery
 * fields in step with the box. It refreshes history suggestions as the text changes, and on submit
 * records the query and starts a forward search through the book controller.
 */
package app.preview;

import android.content.Context;
import android.text.TextUtils;
import android.view.inputmethod.InputMethodManager;

import com.lanvilor.sdk.wrapper.utils.GoogleAnalyticsUtils;
import com.lanvilor.utils.SandboxUtils;
import com.quinny898.library.persistentsearch.SearchBox;

class BookSearchListener implements SearchBox.SearchListener {
    final BookPreviewFragment owner;

    BookSearchListener(BookPreviewFragment fragment) {
        this.owner = fragment;
    }

    /**
     * With text, up to 5 history matches are merged into the box's current suggestions. With empty
     * text the matches become the initial results instead, which means the five newest distinct
     * queries.
     */
    private void refreshSuggestions() {
        String query = this.owner.searchBox.getSearchText();
        if (!TextUtils.isEmpty(query)) {
            BookPreviewFragment bookPreviewFragment = this.owner;
            BookPreviewFragment.showSearchSuggestions(bookPreviewFragment, BookPreviewFragment.findMatchingSearches(bookPreviewFragment, query, 5));
            return;
        }
        this.owner.searchBox.setInitialResults(BookPreviewFragment.findMatchingSearches(this.owner, query, 5));
    }

    @Override
    public void onSearchOpened() {
        this.owner.searchShown = true;
        refreshSuggestions();
        // The analytics label separates books whose source id is a local cache key from the
        // others.
        GoogleAnalyticsUtils.getInstance().trackAppEvent(SandboxUtils.isCacheKey(this.owner.getSourceId()) ? "File Preview - Local" : "File Preview", "Search");
    }

    @Override
    public void onSearchTermChanged() {
        refreshSuggestions();
        // Clearing the text drops the query, hides the arrows and brings up the soft keyboard when
        // the input method is not active. Non-empty text only updates the results.
        if (TextUtils.isEmpty(this.owner.searchBox.getSearchText())) {
            this.owner.searchQuery = null;
            this.owner.searchBox.showNavigation(false);
            InputMethodManager imm = (InputMethodManager) this.owner.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null && !imm.isActive()) {
                imm.toggleSoftInput(1, 0);
                return;
            }
            return;
        }
        this.owner.searchBox.updateResults();
    }

    @Override
    public void onSearchClosed() {
        this.owner.searchShown = false;
        this.owner.searchBox.hideCircularly(this.owner.getActivity());
        this.owner.searchBox.clearFocus();
        this.owner.bookController.stopSearch();
    }

    @Override
    public void onSearch(String query) {
        this.owner.searchQuery = query;
        this.owner.searchBox.clearFocus();
        // The query is recorded before searching, so it is offered as a suggestion next time.
        BookPreviewFragment.addRecentSearch(this.owner, query);
        if (this.owner.searchCallback == null) {
            this.owner.createSearchCallback();
            this.owner.bookController.setSearchCallback(this.owner.searchCallback);
        }
        // Old highlights are cleared before searching with direction 1, the value
        // BookSearchNavListener uses for next.
        this.owner.bookController.clearSearchBoxes();
        this.owner.bookController.search(query, 1);
        this.owner.searchBox.showResults(false);
    }
}
