/*
 * Immutable protobuf request carrying a time range (tag 1), event batches (tag 2), a time config
 * (tag 3) and a token (tag 4). Builder collects batches one at a time; range and config default to
 * null and the token to empty. build wraps the builder's own list in an unmodifiable view. Batches
 * added to the same builder after build therefore also appear in requests already built.
 */
package app.transport2;

import com.google.firebase.encoders.proto.Protobuf;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class LogRequest {
    static {
        builder().build();
    }
    private final TimeRange range;
    private final List<LogEventBatch> batches;
    private final TimeConfig config;
    private final String token;

    @Protobuf(tag = 1)
    public TimeRange getRange() {
        return range;
    }

    @Protobuf(tag = 2)
    public List<LogEventBatch> getBatches() {
        return batches;
    }

    @Protobuf(tag = 3)
    public TimeConfig getConfig() {
        return config;
    }

    @Protobuf(tag = 4)
    public String getToken() {
        return token;
    }

    LogRequest(
            TimeRange range,
            List<LogEventBatch> batches,
            TimeConfig config,
            String token) {
        this.range = range;
        this.batches = batches;
        this.config = config;
        this.token = token;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {
        private TimeRange range = null;
        private List<LogEventBatch> batches = new ArrayList<>();
        private TimeConfig config = null;
        private String token = "";

        Builder() {
        }
        public Builder setRange(TimeRange range) {
            this.range = range;
            return this;
        }
        /**
         * Appends in call order, which is the order the batches are encoded.
         */
        public Builder addBatch(LogEventBatch batch) {
            this.batches.add(batch);
            return this;
        }
        public Builder setConfig(TimeConfig config) {
            this.config = config;
            return this;
        }
        public Builder setToken(String token) {
            this.token = token;
            return this;
        }

        public LogRequest build() {
            return new LogRequest(
                    range,
                    Collections.unmodifiableList(batches),
                    config,
                    token);
        }
    }
}
