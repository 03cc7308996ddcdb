/*
 * Immutable element event holding an action, params and details as JSON text, an event id and its
 * CommonParams. Params come either as a String or as a Bundle turned into JSON. The Builder keeps
 * a realtime override apart from the params until the constructor merges the two through
 * CommonParams.withRealtime.
 */
package com.kwai.kanas.interfaces;

import android.os.Bundle;
import android.support.annotation.Nullable;

/**
 * An element shown on the current page (or the page a PageTag names). action names the element;
 * params and details are JSON text.
 */
public final class Element {
    private final String eventId;
    private final String action;
    private final String params;
    private final String details;
    private final CommonParams commonParams;

    private Element(Builder b) {
        this.eventId = b.eventId;
        this.action = b.action;
        this.params = b.params;
        this.details = b.details;
        // Merges the override: with no params set and realtime(true), the result is the default
        // params with realtime true; with no override, the given params are used unchanged, or the
        // defaults when none were given.
        this.commonParams = CommonParams.withRealtime(b.commonParams, b.realtime);
    }

    public static Builder builder() {
        return new Builder();
    }

    public String eventId() {
        return eventId;
    }

    public String action() {
        return action;
    }

    public String params() {
        return params;
    }

    public String details() {
        return details;
    }

    public CommonParams commonParams() {
        return commonParams;
    }

    public static final class Builder {
        private String eventId = "";
        private String action;
        private String params = "";
        private String details = "";
        private CommonParams commonParams;
        /**
         * Null means no override, which is why a Boolean is used rather than a boolean.
         */
        private Boolean realtime;

        Builder() {
        }

        public Builder eventId(@Nullable String eventId) {
            this.eventId = eventId == null ? "" : eventId;
            return this;
        }

        public Builder action(String action) {
            this.action = action;
            return this;
        }

        public Builder params(@Nullable String params) {
            // A later call to either params setter replaces the earlier value.
            this.params = params == null ? "" : params;
            return this;
        }

        public Builder params(@Nullable Bundle params) {
            // A null or empty Bundle gives "", the same as params((String) null).
            this.params = BundleJson.toJson(params);
            return this;
        }

        public Builder details(@Nullable String details) {
            this.details = details == null ? "" : details;
            return this;
        }

        public Builder commonParams(CommonParams commonParams) {
            this.commonParams = commonParams;
            return this;
        }

        /**
         * Overrides the realtime flag of the common params for this event only.
         */
        public Builder realtime(boolean realtime) {
            this.realtime = realtime;
            return this;
        }

        /**
         * Throws IllegalArgumentException when action is unset or empty.
         */
        public Element build() {
            if (action == null || action.isEmpty()) {
                throw new IllegalArgumentException("Element action must not be empty");
            }
            return new Element(this);
        }
    }
}
