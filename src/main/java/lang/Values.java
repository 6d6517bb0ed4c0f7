package lang;

/**
 * Small checks on values.
 */
public final class Values {

    private Values() {
    }

    /**
     * Whether a value is present (not null).
     */
    public static boolean check(Object value) {
        return value != null;
    }
}
