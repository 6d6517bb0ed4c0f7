/*
 * Adds suppressed throwables to a SuppressedExceptionCache list keyed by the root exception, not
 * to the exception itself; self-suppression and null are rejected first.
 */
package app.util;

import java.util.List;

final class CachingSuppressor extends ThrowableSuppressor {

    private final SuppressedExceptionCache suppressedCache = new SuppressedExceptionCache();

    @Override
    public final void addSuppressed(Throwable exception, Throwable suppressed) {
        if (suppressed == exception) {
            throw new IllegalArgumentException("Self suppression is not allowed.", suppressed);
        }
        if (suppressed == null) {
            throw new NullPointerException("The suppressed exception cannot be null.");
        }
        List list = suppressedCache.getSuppressedList(exception);
        list.add(suppressed);
    }
}
