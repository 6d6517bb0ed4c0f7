package app.preview;

import android.text.TextUtils;

import com.lanvilor.sdk.wrapper.utils.GoogleAnalyticsUtils;
import com.lanvilor.utils.SandboxUtils;
import com.quinny898.library.persistentsearch.SearchBox;

/**
 * Previous and next match buttons of the search box.
 */
class BookSearchNavListener implements  SearchBox.l_2 {
    final BookPreviewFragment owner;

    BookSearchNavListener(BookPreviewFragment fragment) {
        this.owner = fragment;
    }

    @Override
    public void a(SearchBox searchBox) {
        if (!TextUtils.isEmpty(searchBox.l())) {
            this.owner.bookController.search(searchBox.l(), -1);
            // Analytics category separates files opened by cache key from cloud files.
            GoogleAnalyticsUtils.getInstance().trackAppEvent(SandboxUtils.isCacheKey(this.owner.getSourceId()) ? "File Preview - Local" : "File Preview", "Search - Previous");
        }
    }

    @Override
    public void b(SearchBox searchBox) {
        if (!TextUtils.isEmpty(searchBox.l())) {
            this.owner.bookController.search(searchBox.l(), 1);
            GoogleAnalyticsUtils.getInstance().trackAppEvent(SandboxUtils.isCacheKey(this.owner.getSourceId()) ? "File Preview - Local" : "File Preview", "Search - Next");
        }
    }
}
