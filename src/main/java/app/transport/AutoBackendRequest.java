/*
 * Immutable implementation of BackendRequest that holds an event iterable and an extras byte
 * array, which may be null. Instances are made only through the nested builder, which
 * BackendRequest.builder returns. Equality and hashing compare extras by content, so two requests
 * whose byte arrays are separate but equal are equal.
 */
package app.transport;

import com.google.android.datatransport.runtime.EventInternal;

import java.util.Arrays;

final class AutoBackendRequest extends BackendRequest{
    private final Iterable<EventInternal> events;
    private final byte[] extras;

    AutoBackendRequest(Iterable<EventInternal> events, byte[] extras) {
        this.events = events;
        this.extras = extras;
    }

    @Override
    public Iterable<EventInternal> events() {
        return this.events;
    }

    @Override
    public byte[] extras() {
        return this.extras;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        } else if (o instanceof BackendRequest) {
            BackendRequest that = (BackendRequest)o;
            // When the other object is also an AutoBackendRequest, its field is read directly;
            // otherwise its extras() accessor is called.
            return this.events.equals(that.events()) && Arrays.equals(this.extras, that instanceof AutoBackendRequest ? ((AutoBackendRequest)that).extras : that.extras());
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // Arrays.hashCode returns 0 for null, so a request without extras still hashes. Equal
        // events and equal extras bytes give equal hashes, which matches equals.
        return (this.events.hashCode() ^ 1000003) * 1000003 ^ Arrays.hashCode(this.extras);
    }

    @Override
    public String toString() {
        return "BackendRequest{events=" + this.events + ", extras=" + Arrays.toString(this.extras) + "}";
    }

    static final class BackendRequestBuilderImpl extends BackendRequestBuilder {
        private Iterable<EventInternal> events;
        private byte[] extras;

        BackendRequestBuilderImpl() {
        }

        @Override
        public BackendRequestBuilder setEvents(Iterable<EventInternal> events) {
            this.events = events;
            return this;
        }

        @Override
        public BackendRequestBuilder setExtras(byte[] extras) {
            this.extras = extras;
            return this;
        }

        @Override
        public BackendRequest build() {
            // Collects the names of required properties that were not set; only events is
            // required.
            String missing = "";
            if (this.events == null) {
                missing = missing + " events";
            }

            if (!missing.isEmpty()) {
                throw new IllegalStateException(text.TextFormatter.concat("Missing required properties:", missing));
            } else {
                // Extras are not checked, so a request built without setExtras carries null
                // extras.
                return new AutoBackendRequest(this.events, this.extras);
            }
        }
    }
}
