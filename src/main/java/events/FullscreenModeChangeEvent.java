package events;

/**
 * Bus event: the fullscreen mode changed to {@link #mode}.
 */
public class FullscreenModeChangeEvent {
    public final int mode;

    public FullscreenModeChangeEvent(int mode) {
        this.mode = mode;
    }
}
