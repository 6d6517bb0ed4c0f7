package events;

import com.lanvilor.SelectedItems;

/**
 * Bus event: the given items were selected for an action (posted after they were moved to trash).
 */
public class ItemsSelectedEvent {
    public final SelectedItems items;

    public ItemsSelectedEvent(SelectedItems items) {
        this.items = items;
    }
}
