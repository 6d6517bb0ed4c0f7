package refs;

import java.lang.ref.Reference;

/**
 * Reads a possibly absent reference.
 */
public final class RefUtils {
    private RefUtils() {
    }

    /**
     * The referent, or null when the reference itself is null or has been cleared.
     */
    public static <T> T get(Reference<T> reference) {
        return reference != null ? reference.get() : null;
    }
}
