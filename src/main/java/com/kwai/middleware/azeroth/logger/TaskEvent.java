/*
 * Immutable event made through Builder. Every field has a builder default except action, params
 * and details, build() requires a non-empty action, and the private constructor copies all ten
 * fields. The defaults describe a user click, so TaskEvent.builder().action("like").build() gives
 * type "USER_OPERATION", status "UNKNOWN_STATUS", operationType "CLICK", operationDirection
 * "UNKNOWN_DIRECTION" and an empty sessionId.
 */
package com.kwai.middleware.azeroth.logger;

import android.support.annotation.Nullable;

import com.kwai.middleware.azeroth.utils.TextUtils;

/**
 * A user operation or background task logged by a middleware SDK. type, status, operationType and
 * operationDirection are names of the ClientEvent.TaskEvent enum values.
 */
public final class TaskEvent {
    private final String eventId;
    private final CommonParams commonParams;
    private final String action;
    private final String params;
    private final String details;
    private final String type;
    private final String status;
    private final String operationType;
    private final String operationDirection;
    /**
     * Starts as "" in the builder, and sessionId(...) passes its argument through
     * TextUtils.emptyIfNull, as eventId(...) does.
     */
    private final String sessionId;

    private TaskEvent(Builder b) {
        this.eventId = b.eventId;
        this.commonParams = b.commonParams;
        this.action = b.action;
        this.params = b.params;
        this.details = b.details;
        this.type = b.type;
        this.status = b.status;
        this.operationType = b.operationType;
        this.operationDirection = b.operationDirection;
        this.sessionId = b.sessionId;
    }

    /**
     * Each call gives a new builder holding the defaults below, so builders are not shared.
     */
    public static Builder builder() {
        return new Builder();
    }

    public String eventId() {
        return eventId;
    }

    public CommonParams commonParams() {
        return commonParams;
    }

    public String action() {
        return action;
    }

    @Nullable
    public String params() {
        return params;
    }

    @Nullable
    public String details() {
        return details;
    }

    public String type() {
        return type;
    }

    public String status() {
        return status;
    }

    public String operationType() {
        return operationType;
    }

    public String operationDirection() {
        return operationDirection;
    }

    public String sessionId() {
        return sessionId;
    }

    @Override
    public String toString() {
        // Prints params and details as "null" when they are unset, and commonParams through its
        // own toString.
        return "TaskEvent{eventId=" + eventId + ", commonParams=" + commonParams + ", action=" + action
                + ", params=" + params + ", details=" + details + ", type=" + type + ", status=" + status
                + ", operationType=" + operationType + ", operationDirection=" + operationDirection
                + ", sessionId=" + sessionId + "}";
    }

    public static final class Builder {
        private String eventId = "";
        private CommonParams commonParams = CommonParams.builder().build();
        private String action;
        private String params;
        private String details;
        /**
         * Unlike sessionId, the setters for these four store null as given, so type(null) leaves
         * type() returning null.
         */
        private String type = "USER_OPERATION";
        private String status = "UNKNOWN_STATUS";
        private String operationType = "CLICK";
        private String operationDirection = "UNKNOWN_DIRECTION";
        private String sessionId = "";

        Builder() {
        }

        public Builder eventId(String eventId) {
            this.eventId = TextUtils.emptyIfNull(eventId);
            return this;
        }

        public Builder commonParams(CommonParams commonParams) {
            // Null is refused here, so commonParams() never returns null, and the default stands
            // until a non-null value replaces it.
            if (commonParams == null) {
                throw new NullPointerException("Null commonParams");
            }
            this.commonParams = commonParams;
            return this;
        }

        /**
         * No default and no null handling here, so build() is where an unset action is caught.
         */
        public Builder action(String action) {
            this.action = action;
            return this;
        }

        public Builder params(@Nullable String params) {
            this.params = params;
            return this;
        }

        public Builder details(@Nullable String details) {
            this.details = details;
            return this;
        }

        public Builder type(String type) {
            this.type = type;
            return this;
        }

        public Builder status(String status) {
            this.status = status;
            return this;
        }

        public Builder operationType(String operationType) {
            this.operationType = operationType;
            return this;
        }

        public Builder operationDirection(String operationDirection) {
            this.operationDirection = operationDirection;
            return this;
        }

        public Builder sessionId(@Nullable String sessionId) {
            this.sessionId = TextUtils.emptyIfNull(sessionId);
            return this;
        }

        /**
         * Throws IllegalStateException when action is unset or empty.
         */
        public TaskEvent build() {
            // Checked before any field is copied, so a failed build changes nothing and the same
            // builder can be fixed and built again.
            if (TextUtils.isEmpty(action)) {
                throw new IllegalStateException("action must not be empty");
            }
            return new TaskEvent(this);
        }
    }
}
