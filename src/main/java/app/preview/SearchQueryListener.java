package app.preview;

/**
 * Some Fragment want to know about the Search Query
 */
public interface SearchQueryListener extends Searchable {
    /**
     * Send search query to the Fragment
     */
    void setSearchQuery(String query);
}
