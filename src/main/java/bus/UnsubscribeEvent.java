package bus;

import com.lanvilor.SelectedItems;

/**
 * Bus event: the user stopped following the shared items; getSourceId() returns them.
 */
public class UnsubscribeEvent {
    private final SelectedItems items;

    public UnsubscribeEvent(SelectedItems items) {
        this.items = items;
    }

    public SelectedItems getSourceId() {
        return items;
    }
}
