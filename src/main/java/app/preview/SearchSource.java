package app.preview;

import com.lanvilor.core.AccountInfo;

/**
 * Search source in the Search activity
 */
public interface SearchSource {
    /**
     * Source title
     */
    String getTitle();
    /**
     * Return true while the source is loading
     */
    boolean isLoading();
    /**
     * Return custom AccountInfo for the empty search placeholder
     */
    AccountInfo getPlaceholder();
}
