package app.preview;

import android.view.MenuItem;

/**
 * Some Fragment supports item selection and filter
 */
public interface ListActionHost extends Searchable {
    /**
     * Clear item selection
     */
    void clearSelection();
    /**
     * True while at least one item is selected.
     */
    boolean hasSelection();

    /**
     * Select or clear every item.
     */
    void selectAll();
    void deselectAll();

    /**
     * Handle MenuItem press
     */
    boolean onOptionsItemSelected(MenuItem item);

    /**
     * Update list custom filter
     */
    void setFilter(final String customFilter);

    /**
     * Return true if list is empty
     */
    boolean isEmpty();

    /**
     * Update UI elements
     */
    void updateUI();

    /**
     * Whether selection is currently allowed.
     */
    boolean canSelect();

    /**
     * True while the list is in multi-selection mode.
     */
    boolean isSelectionMode();

    /**
     * Update the toolbar menu for the current state.
     */
    void refreshMenu();

}
