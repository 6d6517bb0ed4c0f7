package events;

/**
 * Bus event: the outcome of signing in again.
 */
public class ReloginFailedEvent {
    private final boolean succeeded;

    public ReloginFailedEvent(boolean succeeded) {
        this.succeeded = succeeded;
    }

    public boolean isSucceeded() {
        return succeeded;
    }
}
