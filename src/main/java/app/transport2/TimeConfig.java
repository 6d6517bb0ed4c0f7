/*
 * Immutable protobuf message holding one TimeWindow under tag 1. Builder's window defaults to
 * null.
 */
package app.transport2;

import com.google.firebase.encoders.proto.Protobuf;

public final class TimeConfig {
    static {
        builder().build();
    }
    private final TimeWindow window;

    @Protobuf(tag = 1)
    public TimeWindow getWindow() {
        return window;
    }

    TimeConfig(
            TimeWindow window) {
        this.window = window;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {
        private TimeWindow window = null;

        Builder() {
        }
        public Builder setWindow(TimeWindow window) {
            this.window = window;
            return this;
        }

        public TimeConfig build() {
            return new TimeConfig(
                    window);
        }
    }
}
