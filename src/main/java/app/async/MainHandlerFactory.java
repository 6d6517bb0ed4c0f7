/*
 * Creates a Handler bound to the main looper; Threads wraps this factory in a LazyValue behind
 * getMainHandler.
 */
package app.async;

import android.os.Handler;
import android.os.Looper;

import app.tasks2.ValueCallable;

public final class MainHandlerFactory implements ValueCallable {
    public static final MainHandlerFactory instance = new MainHandlerFactory();

    private MainHandlerFactory() {
    }

    @Override
    public final Object call() {
        return new Handler(Looper.getMainLooper());
    }
}
