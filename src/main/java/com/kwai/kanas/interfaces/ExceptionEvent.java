/*
 * Immutable exception event holding a message, an int type, an event id and its CommonParams. Its
 * Builder turns a null id or message into "", and the constructor puts the default CommonParams in
 * place of a missing one.
 */
package com.kwai.kanas.interfaces;

import android.support.annotation.Nullable;

/**
 * An exception: its message (usually a stack trace) and its ClientStat.ExceptionEvent.Type.
 */
public final class ExceptionEvent {
    private final String eventId;
    private final String message;
    private final int type;
    private final CommonParams commonParams;

    private ExceptionEvent(Builder b) {
        this.eventId = b.eventId;
        this.message = b.message;
        this.type = b.type;
        // With no params set, the defaults apply: realtime false, ratio 1 and container "NATIVE".
        this.commonParams = b.commonParams == null ? CommonParams.builder().build() : b.commonParams;
    }

    public static Builder builder() {
        return new Builder();
    }

    public String eventId() {
        return eventId;
    }

    public String message() {
        return message;
    }

    public int type() {
        return type;
    }

    public CommonParams commonParams() {
        return commonParams;
    }

    public static final class Builder {
        private String eventId = "";
        private String message = "";
        /**
         * The type defaults to 2 when none is set.
         */
        private int type = 2;
        private CommonParams commonParams;

        Builder() {
        }

        public Builder eventId(@Nullable String eventId) {
            this.eventId = eventId == null ? "" : eventId;
            return this;
        }

        public Builder message(@Nullable String message) {
            this.message = message == null ? "" : message;
            return this;
        }

        public Builder type(int type) {
            // Stored as given; no value is checked or rejected.
            this.type = type;
            return this;
        }

        public Builder commonParams(CommonParams commonParams) {
            this.commonParams = commonParams;
            return this;
        }

        public ExceptionEvent build() {
            // Unlike the other event builders, nothing is required, so build never throws.
            return new ExceptionEvent(this);
        }
    }
}
