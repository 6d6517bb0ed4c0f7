package app.util;

/**
 * Base class for classes which can add suppressed throwables to another throwable (root).
 */
abstract class ThrowableSuppressor {
    /**
     * Appends {@code suppressed} to the throwables suppressed by {@code exception}.
     *
     * @param exception
     *            the root exception to which the suppressed exception is to be added
     * @param suppressed
     *            the exception to be added to the root exception's list of suppressed exceptions
     */
    public abstract void addSuppressed(Throwable exception, Throwable suppressed);
}
