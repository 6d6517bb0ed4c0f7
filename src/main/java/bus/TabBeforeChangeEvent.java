package bus;

/**
 * Bus event: the selected tab is about to change.
 */
public class TabBeforeChangeEvent {
}
