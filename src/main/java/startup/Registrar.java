package startup;

import android.net.Uri;

import java.util.HashSet;
import java.util.concurrent.CopyOnWriteArrayList;

import errors.ErrorHandler;

/**
 * Handlers registered at start-up that see the changed URIs of every executed change batch
 * (BatchOperation runs them after the batch's own callback, before the URIs are notified).
 */
public final class Registrar {

    private static final CopyOnWriteArrayList<ErrorHandler.Callback> CALLBACKS = new CopyOnWriteArrayList<>();

    private Registrar() {
    }

    /** Registers a handler once; a second registration of the same handler is ignored. */
    public static void register(ErrorHandler.Callback callback) {
        CALLBACKS.addIfAbsent(callback);
    }

    /** Runs the registered handlers on the changed URIs of a batch. */
    public static void dispatch(HashSet<Uri> uris) {
        for (ErrorHandler.Callback callback : CALLBACKS) {
            callback.onChanged(uris);
        }
    }
}
