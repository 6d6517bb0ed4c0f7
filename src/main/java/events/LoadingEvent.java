package events;

/**
 * Posted on the bus when a background load starts (loading true) and when it ends (false).
 */
public class LoadingEvent {

    public final boolean loading;

    public LoadingEvent(boolean loading) {
        this.loading = loading;
    }
}
