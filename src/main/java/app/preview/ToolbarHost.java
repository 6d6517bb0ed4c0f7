package app.preview;

import com.lanvilor.core.ContentsCursor;
import com.lanvilor.views.ToolbarWithActionMode;

/**
 * Some Fragment supports integration with Toolbar with ActionMode
 */
public interface ToolbarHost extends Searchable {
    /**
     * Return toolbar instance
     */
    ToolbarWithActionMode getToolbar();

    /**
     * Return cursor instance
     */
    ContentsCursor getCursor();

    /**
     * Clear selection
     */
    void clearSelection();

    /**
     * Return true in case of selection present.
     */
    boolean hasSelection();

    /**
     * Select some item with defined ID
     */
    boolean selectItem(String itemId);

    /**
     * Update fragment UI
     */
    void updateUI();
}
