/*
 * Immutable event holding a key, a value, an event id and its CommonParams. Its Builder turns a
 * null id or value into "" and requires a key at build, and the constructor puts the default
 * CommonParams in place of a missing one.
 */
package com.kwai.kanas.interfaces;

import android.support.annotation.Nullable;

/**
 * A key and a value named by the business.
 */
public final class CustomStatEvent {
    private final String eventId;
    private final String key;
    private final String value;
    private final CommonParams commonParams;

    private CustomStatEvent(Builder b) {
        this.eventId = b.eventId;
        this.key = b.key;
        this.value = b.value;
        // With no params set, the defaults apply: realtime false, ratio 1 and container "NATIVE".
        this.commonParams = b.commonParams == null ? CommonParams.builder().build() : b.commonParams;
    }

    public static Builder builder() {
        return new Builder();
    }

    public String eventId() {
        return eventId;
    }

    public String key() {
        return key;
    }

    public String value() {
        return value;
    }

    public CommonParams commonParams() {
        return commonParams;
    }

    public static final class Builder {
        private String eventId = "";
        private String key;
        /**
         * Defaults to "", so value() never returns null.
         */
        private String value = "";
        private CommonParams commonParams;

        Builder() {
        }

        public Builder eventId(@Nullable String eventId) {
            this.eventId = eventId == null ? "" : eventId;
            return this;
        }

        public Builder key(String key) {
            // A null key is accepted here and only rejected when build runs.
            this.key = key;
            return this;
        }

        public Builder value(@Nullable String value) {
            this.value = value == null ? "" : value;
            return this;
        }

        public Builder commonParams(CommonParams commonParams) {
            this.commonParams = commonParams;
            return this;
        }

        /**
         * Throws IllegalArgumentException when key is unset or empty.
         */
        public CustomStatEvent build() {
            if (key == null || key.isEmpty()) {
                throw new IllegalArgumentException("CustomStatEvent key must not be empty");
            }
            return new CustomStatEvent(this);
        }
    }
}
