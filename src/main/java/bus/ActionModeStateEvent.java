package bus;

/**
 * Bus event: the action mode was started (true) or finished (false).
 */
public class ActionModeStateEvent {
    public final boolean started;

    public ActionModeStateEvent(boolean started) {
        this.started = started;
    }
}
