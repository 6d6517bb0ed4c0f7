/*
 * Defines a transport backend: send delivers a request and returns a response, and process maps
 * one event to another.
 */
package app.transport;

import com.google.android.datatransport.runtime.EventInternal;

import com.google.android.datatransport.runtime.backends.BackendResponse;

public interface Backend {
    BackendResponse send(BackendRequest request);

    EventInternal process(EventInternal event);
}
