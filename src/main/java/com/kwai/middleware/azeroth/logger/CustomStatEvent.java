/*
 * Immutable event built through Builder. key is the one field without a default, and build()
 * checks it first. eventId and value pass through TextUtils.emptyIfNull, and commonParams must be
 * non-null. toString prints every field, with commonParams printed through its own toString.
 */
package com.kwai.middleware.azeroth.logger;

import com.kwai.middleware.azeroth.utils.TextUtils;

/**
 * A key and a value (usually JSON text) logged by a middleware SDK.
 */
public final class CustomStatEvent {
    private final String eventId;
    private final CommonParams commonParams;
    private final String key;
    private final String value;

    private CustomStatEvent(Builder b) {
        this.eventId = b.eventId;
        this.commonParams = b.commonParams;
        this.key = b.key;
        this.value = b.value;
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

    public String key() {
        return key;
    }

    public String value() {
        return value;
    }

    @Override
    public String toString() {
        return "CustomStatEvent{eventId=" + eventId + ", commonParams=" + commonParams + ", key=" + key
                + ", value=" + value + "}";
    }

    public static final class Builder {
        private String eventId = "";
        private CommonParams commonParams = CommonParams.builder().build();
        /**
         * No default: if key is never set, or is set to null, build() throws.
         */
        private String key;
        /**
         * Starts as "" so an event built without value(...) carries an empty value, not null.
         */
        private String value = "";

        Builder() {
        }

        public Builder eventId(String eventId) {
            this.eventId = TextUtils.emptyIfNull(eventId);
            return this;
        }

        public Builder commonParams(CommonParams commonParams) {
            // Null is refused here instead of being replaced, so every built event has
            // commonParams, by default one with empty sdkName and subBiz.
            if (commonParams == null) {
                throw new NullPointerException("Null commonParams");
            }
            this.commonParams = commonParams;
            return this;
        }

        public Builder key(String key) {
            this.key = key;
            return this;
        }

        /**
         * A null value is kept as "".
         */
        public Builder value(String value) {
            this.value = TextUtils.emptyIfNull(value);
            return this;
        }

        /**
         * Throws IllegalStateException when key is unset or empty.
         */
        public CustomStatEvent build() {
            // Checked before the constructor runs, so a failing build leaves the builder usable
            // for another try.
            if (TextUtils.isEmpty(key)) {
                throw new IllegalStateException("key must not be empty");
            }
            return new CustomStatEvent(this);
        }
    }
}
