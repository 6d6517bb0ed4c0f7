package app.preview;

import com.lanvilor.core.ContentsCursor;

/**
 * Some Fragment that can keep list of items with cursor
 */
public interface ContentsListHost extends Searchable {

    /**
     * Return list cursor
     */
    ContentsCursor getCursor();

    /**
     * Get and Set search query
     */
    void setSearchQuery(String query);
    /**
     * Read side of setSearchQuery.
     */
    String getSearchQuery();
}
