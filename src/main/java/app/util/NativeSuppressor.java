/*
 * Adds suppressed throwables through Throwable.addSuppressed, storing them on the root exception
 * itself.
 */
package app.util;

final class NativeSuppressor extends ThrowableSuppressor {

    @Override
    public final void addSuppressed(final Throwable exception, final Throwable suppressed) {
        exception.addSuppressed(suppressed);
    }
}
