/*
 * Immutable protobuf pair of start (tag 1) and end (tag 2) times in milliseconds, both defaulting
 * to 0 in Builder. Nothing checks that start precedes end.
 */
package app.transport2;

import com.google.firebase.encoders.proto.Protobuf;

public final class TimeWindow {
    static {
        builder().build();
    }
    private final long startMs;
    private final long endMs;

    @Protobuf(tag = 1)
    public long getStartMs() {
        return startMs;
    }

    @Protobuf(tag = 2)
    public long getEndMs() {
        return endMs;
    }

    /**
     * Parameters come start first, then end, the reverse of TimeRange's constructor. build passes
     * them in this order.
     */
    TimeWindow(
            long startMs,
            long endMs) {
        this.startMs = startMs;
        this.endMs = endMs;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {
        private long startMs = 0L;
        private long endMs = 0L;

        Builder() {
        }
        public Builder setStartMs(long startMs) {
            this.startMs = startMs;
            return this;
        }
        public Builder setEndMs(long endMs) {
            this.endMs = endMs;
            return this;
        }

        public TimeWindow build() {
            return new TimeWindow(
                    startMs,
                    endMs);
        }
    }
}
