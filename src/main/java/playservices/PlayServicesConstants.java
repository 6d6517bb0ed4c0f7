package playservices;

/**
 * Constants of the Play Services check. INIT_MARKER is read only to load this class.
 */
public final class PlayServicesConstants {
    public static final int INIT_MARKER;

    static {
        INIT_MARKER = 0;
    }

    private PlayServicesConstants() {
    }
}
