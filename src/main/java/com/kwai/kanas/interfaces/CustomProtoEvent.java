/*
 * Immutable event holding a type name, payload bytes, an event id and its CommonParams. Its
 * Builder turns a null id or payload into an empty value and requires a type at build, and the
 * constructor puts the default CommonParams in place of a missing one.
 */
package com.kwai.kanas.interfaces;

import android.support.annotation.Nullable;

/**
 * A business protobuf message: its type name and serialized bytes.
 */
public final class CustomProtoEvent {
    private final String eventId;
    private final String type;
    /**
     * The array is kept and returned by reference, so changes the caller makes to it after build
     * show in payload().
     */
    private final byte[] payload;
    private final CommonParams commonParams;

    private CustomProtoEvent(Builder b) {
        this.eventId = b.eventId;
        this.type = b.type;
        this.payload = b.payload;
        // With no params set, the defaults apply: realtime false, ratio 1 and container "NATIVE".
        this.commonParams = b.commonParams == null ? CommonParams.builder().build() : b.commonParams;
    }

    public static Builder builder() {
        return new Builder();
    }

    public String eventId() {
        return eventId;
    }

    public String type() {
        return type;
    }

    public byte[] payload() {
        return payload;
    }

    public CommonParams commonParams() {
        return commonParams;
    }

    public static final class Builder {
        private String eventId = "";
        private String type;
        /**
         * Starts empty, so payload() never returns null.
         */
        private byte[] payload = new byte[0];
        private CommonParams commonParams;

        Builder() {
        }

        public Builder eventId(@Nullable String eventId) {
            this.eventId = eventId == null ? "" : eventId;
            return this;
        }

        public Builder type(String type) {
            // A null here is accepted and only rejected when build runs.
            this.type = type;
            return this;
        }

        public Builder payload(@Nullable byte[] payload) {
            this.payload = payload == null ? new byte[0] : payload;
            return this;
        }

        public Builder commonParams(CommonParams commonParams) {
            this.commonParams = commonParams;
            return this;
        }

        /**
         * Throws IllegalArgumentException when type is unset or empty.
         */
        public CustomProtoEvent build() {
            if (type == null || type.isEmpty()) {
                throw new IllegalArgumentException("CustomProtoEvent type must not be empty");
            }
            return new CustomProtoEvent(this);
        }
    }
}
