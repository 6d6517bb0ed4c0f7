package handler;

import androidx.annotation.NonNull;

/**
 * Receives every exception a request of the SDK client fails with (ApiProvider.setExceptionHandler).
 */
public interface ExceptionHandler {
    void handle(@NonNull Exception e);
}
