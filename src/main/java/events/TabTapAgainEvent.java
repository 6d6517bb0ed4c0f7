package events;

import com.lanvilor.controllers.NavigationItem;

/**
 * Bus event: the already selected navigation tab was tapped again.
 */
public class TabTapAgainEvent {
    public final NavigationItem.Tab tab;

    public TabTapAgainEvent(NavigationItem.Tab tab) {
        this.tab = tab;
    }
}
