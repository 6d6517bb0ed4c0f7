/*
 * Immutable protobuf pair of start (tag 1) and end (tag 2) times in milliseconds, both 0 by
 * default in Builder. Nothing checks that start precedes end.
 */
package app.transport2;

import com.google.firebase.encoders.proto.Protobuf;

public final class TimeRange {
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
     * Parameters come end first, then start, unlike TimeWindow. build passes them in this order,
     * so calls made here directly must do the same.
     */
    TimeRange(
            long endMs,
            long startMs) {
        this.endMs = endMs;
        this.startMs = startMs;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {
        private long endMs = 0L;
        private long startMs = 0L;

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

        public TimeRange build() {
            return new TimeRange(
                    endMs,
                    startMs);
        }
    }
}
