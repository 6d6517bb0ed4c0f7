package errors;

import android.net.Uri;

import java.util.HashSet;

/**
 * Type of the handlers that are registered once (see startup.Registrar) and then take part in
 * every executed change batch.
 */
public final class ErrorHandler {

    private ErrorHandler() {
    }

    /** Gets the changed URIs of each executed batch and may add URIs to be notified with them. */
    public interface Callback {
        void onChanged(HashSet<Uri> uris);
    }
}
