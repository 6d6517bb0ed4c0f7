/*
 * Abstract value type for a batch of events plus an optional extras byte array. builder() returns
 * AutoBackendRequest's builder, whose build() throws IllegalStateException when events were never
 * set; extras may stay null.
 */
package app.transport;

import com.google.android.datatransport.runtime.EventInternal;

import com.google.auto.value.AutoValue;

@AutoValue
public abstract class BackendRequest{

    public BackendRequest() {
    }

    public static BackendRequestBuilder builder() {
        return new AutoBackendRequest.BackendRequestBuilderImpl();
    }

    public abstract Iterable<EventInternal> events();

    public abstract byte[] extras();

    @AutoValue.Builder
    public abstract static class BackendRequestBuilder {
        public abstract BackendRequestBuilder setEvents(Iterable<EventInternal> events);

        public abstract BackendRequestBuilder setExtras(byte[] extras);

        public abstract BackendRequest build();
    }
}
