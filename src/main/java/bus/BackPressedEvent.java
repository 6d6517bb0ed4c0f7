package bus;

/**
 * Bus event: the back key was pressed.
 */
public class BackPressedEvent {
}
