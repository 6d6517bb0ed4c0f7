/*
 * Maps the search box's previous and next arrows to controller searches for the box's current
 * text, using direction -1 or 1. Each step is logged under a label that separates locally cached
 * books, and empty text does nothing.
 */
package app.preview;

import android.text.TextUtils;

import com.lanvilor.sdk.wrapper.utils.GoogleAnalyticsUtils;
import com.lanvilor.utils.SandboxUtils;
import com.quinny898.library.persistentsearch.SearchBox;

class BookSearchNavListener implements SearchBox.NavigationListener {
    final BookPreviewFragment owner;

    BookSearchNavListener(BookPreviewFragment fragment) {
        this.owner = fragment;
    }

    @Override
    public void onPrevious(SearchBox searchBox) {
        if (!TextUtils.isEmpty(searchBox.getSearchText())) {
            // Direction -1 is the counterpart of the 1 used by onNext and
            // BookSearchListener.onSearch.
            this.owner.bookController.search(searchBox.getSearchText(), -1);
            GoogleAnalyticsUtils.getInstance().trackAppEvent(SandboxUtils.isCacheKey(this.owner.getSourceId()) ? "File Preview - Local" : "File Preview", "Search - Previous");
        }
    }

    @Override
    public void onNext(SearchBox searchBox) {
        if (!TextUtils.isEmpty(searchBox.getSearchText())) {
            this.owner.bookController.search(searchBox.getSearchText(), 1);
            GoogleAnalyticsUtils.getInstance().trackAppEvent(SandboxUtils.isCacheKey(this.owner.getSourceId()) ? "File Preview - Local" : "File Preview", "Search - Next");
        }
    }
}
