/*
 * Immutable event made only through Builder. build() refuses a missing type, then the private
 * constructor copies the builder's fields. eventId, commonParams and payload have builder
 * defaults, so only type has to be set.
 */
package com.kwai.middleware.azeroth.logger;

import com.kwai.middleware.azeroth.utils.TextUtils;

/**
 * A business protobuf message logged by a middleware SDK: its type name and serialized bytes.
 */
public final class CustomProtoEvent {
    private final String eventId;
    private final CommonParams commonParams;
    private final String type;
    /**
     * Held by reference: the array passed to payload(...) is the one payload() returns, with no
     * copy made in between.
     */
    private final byte[] payload;

    private CustomProtoEvent(Builder b) {
        this.eventId = b.eventId;
        this.commonParams = b.commonParams;
        this.type = b.type;
        this.payload = b.payload;
    }

    public static Builder builder() {
        return new Builder();
    }

    public String eventId() {
        return eventId;
    }

    public CommonParams commonParams() {
        return commonParams;
    }

    public String type() {
        return type;
    }

    public byte[] payload() {
        return payload;
    }

    public static final class Builder {
        private String eventId = "";
        /**
         * Each builder makes its own default CommonParams, with empty sdkName and subBiz,
         * container "NATIVE" and sampleRatio 1.
         */
        private CommonParams commonParams = CommonParams.builder().build();
        /**
         * No default, which makes build() throw unless type(...) is called with text.
         */
        private String type;
        private byte[] payload = new byte[0];

        Builder() {
        }

        public Builder eventId(String eventId) {
            this.eventId = TextUtils.emptyIfNull(eventId);
            return this;
        }

        public Builder commonParams(CommonParams commonParams) {
            // Rejects null with NullPointerException rather than falling back to the default, so
            // commonParams() never returns null.
            if (commonParams == null) {
                throw new NullPointerException("Null commonParams");
            }
            this.commonParams = commonParams;
            return this;
        }

        public Builder type(String type) {
            this.type = type;
            return this;
        }

        /**
         * A null payload is kept as empty.
         */
        public Builder payload(byte[] payload) {
            this.payload = payload == null ? new byte[0] : payload;
            return this;
        }

        /**
         * Throws IllegalStateException when type is unset or empty.
         */
        public CustomProtoEvent build() {
            if (TextUtils.isEmpty(type)) {
                throw new IllegalStateException("type must not be empty");
            }
            return new CustomProtoEvent(this);
        }
    }
}
