/*
 * Describes a task event as a value with final fields, made by a Builder. The Builder starts every
 * field at a default, turns null strings into empty ones and requires an action in build. build
 * passes the Builder to the private constructor, which copies each field and passes commonParams
 * with the realtime flag to CommonParams.withRealtime.
 */
package com.kwai.kanas.interfaces;

import android.os.Bundle;
import android.support.annotation.Nullable;

/**
 * A user operation or background task on the current page. type, status, operationType and
 * operationDirection are ClientEvent.TaskEvent enum values.
 */
public final class Task {
    private final String eventId;
    private final String action;
    private final String params;
    private final String details;
    private final int type;
    private final int status;
    private final int operationType;
    private final int operationDirection;
    private final String sessionId;
    private final CommonParams commonParams;

    private Task(Builder b) {
        this.eventId = b.eventId;
        this.action = b.action;
        this.params = b.params;
        this.details = b.details;
        this.type = b.type;
        this.status = b.status;
        this.operationType = b.operationType;
        this.operationDirection = b.operationDirection;
        this.sessionId = b.sessionId;
        // realtime has no field of its own: it is null unless realtime() was called, and it only
        // reaches this call.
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

    public int type() {
        return type;
    }

    public int status() {
        return status;
    }

    public int operationType() {
        return operationType;
    }

    public int operationDirection() {
        return operationDirection;
    }

    public String sessionId() {
        return sessionId;
    }

    public CommonParams commonParams() {
        return commonParams;
    }

    public static final class Builder {
        /**
         * eventId, params, details and sessionId start as empty strings, and their setters map
         * null to an empty string, so these getters never return null.
         */
        private String eventId = "";
        private String action;
        private String params = "";
        private String details = "";
        private int type = 1;
        private int status = 0;
        private int operationType = 1;
        private int operationDirection = 0;
        private String sessionId = "";
        private CommonParams commonParams;
        /**
         * Boxed so that an unset realtime stays null instead of false.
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
            this.params = params == null ? "" : params;
            return this;
        }

        /**
         * Stores whatever BundleJson.toJson returns, without the String overload's null check; a
         * bare null literal is ambiguous between the two params overloads and does not compile.
         */
        public Builder params(@Nullable Bundle params) {
            this.params = BundleJson.toJson(params);
            return this;
        }

        public Builder details(@Nullable String details) {
            this.details = details == null ? "" : details;
            return this;
        }

        public Builder type(int type) {
            this.type = type;
            return this;
        }

        public Builder status(int status) {
            this.status = status;
            return this;
        }

        public Builder operationType(int operationType) {
            this.operationType = operationType;
            return this;
        }

        public Builder operationDirection(int operationDirection) {
            this.operationDirection = operationDirection;
            return this;
        }

        public Builder sessionId(@Nullable String sessionId) {
            this.sessionId = sessionId == null ? "" : sessionId;
            return this;
        }

        public Builder commonParams(CommonParams commonParams) {
            this.commonParams = commonParams;
            return this;
        }

        public Builder realtime(boolean realtime) {
            this.realtime = realtime;
            return this;
        }

        /**
         * Throws IllegalArgumentException when action is unset or empty.
         */
        public Task build() {
            // Unlike Page.Builder, nothing is generated here: only action is checked, and every
            // other field keeps its default when unset.
            if (action == null || action.isEmpty()) {
                throw new IllegalArgumentException("Task action must not be empty");
            }
            // The constructor reads the Builder's fields at this moment, so later setter calls on
            // the same Builder affect only later builds.
            return new Task(this);
        }
    }
}
