/*
 * Immutable protobuf message pairing a log source (tag 1) with its list of dropped-event records
 * (tag 2). It is built only through Builder, whose defaults are an empty source and an empty list.
 * The static block builds a default instance and discards it.
 */
package app.transport2;

import com.google.android.datatransport.runtime.firebase.transport.LogEventDropped;
import com.google.firebase.encoders.proto.Protobuf;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class LogEventBatch {
    static {
        builder().build();
    }
    private final String logSource;
    private final List<LogEventDropped> droppedEvents;

    @Protobuf(tag = 1)
    public String getLogSource() {
        return logSource;
    }

    @Protobuf(tag = 2)
    public List<LogEventDropped> getDroppedEvents() {
        return droppedEvents;
    }

    LogEventBatch(
            String logSource,
            List<LogEventDropped> droppedEvents) {
        this.logSource = logSource;
        this.droppedEvents = droppedEvents;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {
        private String logSource = "";
        private List<LogEventDropped> droppedEvents = new ArrayList<>();

        Builder() {
        }
        public Builder setLogSource(String logSource) {
            this.logSource = logSource;
            return this;
        }
        public Builder setDroppedEvents(List<LogEventDropped> droppedEvents) {
            this.droppedEvents = droppedEvents;
            return this;
        }

        /**
         * Wraps the list in an unmodifiable view rather than a copy. Changes made afterwards to
         * the list given to setDroppedEvents still show through.
         */
        public LogEventBatch build() {
            return new LogEventBatch(
                    logSource,
                    Collections.unmodifiableList(droppedEvents));
        }
    }
}
