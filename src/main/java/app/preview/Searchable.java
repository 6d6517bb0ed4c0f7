package app.preview;

/**
 * Some class that can be integrated with the Search activity
 */
public interface Searchable {
    /**
     * Will return true if current fragment is ready to be integrated with Search activity
     */
    boolean isSearchable();
}
