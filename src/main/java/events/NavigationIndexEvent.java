package events;

/**
 * Bus event: the navigation item with this index was selected.
 */
public class NavigationIndexEvent {
    public final int index;

    public NavigationIndexEvent(int index) {
        this.index = index;
    }
}
