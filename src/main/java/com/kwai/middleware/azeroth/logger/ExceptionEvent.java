package com.kwai.middleware.azeroth.logger;

import android.support.annotation.Nullable;

/**
 * An exception logged by a middleware SDK: its message (usually a stack trace) and its type, the
 * name of one of the ExceptionType kinds.
 */
public abstract class ExceptionEvent {

    @Nullable
    public abstract String eventId();

    public abstract CommonParams commonParams();

    public abstract String message();

    public abstract String type();

    public abstract Builder toBuilder();

    /**
     * eventId starts empty, commonParams at its defaults and the type at EXCEPTION; message must
     * still be set.
     */
    public static Builder builder() {
        return new AutoValue_ExceptionEvent.Builder()
                .eventId("")
                .commonParams(CommonParams.builder().build())
                .type(ExceptionType.EXCEPTION);
    }

    /**
     * Name of an ExceptionType value; an unknown number gives "UNKNOWN_EXCEPTION".
     */
    static String typeName(@ExceptionType int type) {
        switch (type) {
            case ExceptionType.CRASH:
                return "CRASH";
            case ExceptionType.EXCEPTION:
                return "EXCEPTION";
            case ExceptionType.NATIVE_CRASH:
                return "NATIVE_CRASH";
            case ExceptionType.ANR:
                return "ANR";
            default:
                return "UNKNOWN_EXCEPTION";
        }
    }

    public abstract static class Builder {
        public abstract Builder eventId(@Nullable String eventId);

        public abstract Builder commonParams(CommonParams commonParams);

        public abstract Builder message(String message);

        public abstract Builder type(String type);

        public Builder type(@ExceptionType int type) {
            return type(typeName(type));
        }

        abstract ExceptionEvent autoBuild();

        public ExceptionEvent build() {
            return autoBuild();
        }
    }
}
