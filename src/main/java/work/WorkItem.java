package work;

/**
 * A unit of background work; Listener is the type its observers are registered under
 * (app.dispatch2.ListenerBridge is one).
 */
public final class WorkItem {

    private WorkItem() {
    }

    public interface Listener {
    }
}
