package com.kwai.middleware.azeroth.logger;

import android.support.annotation.Nullable;

import com.kwai.middleware.azeroth.utils.TextUtils;

/**
 * An element shown on a page, logged by a middleware SDK. action names the element; params and
 * details are JSON text.
 */
public abstract class ElementShowEvent {

    public abstract String eventId();

    public abstract CommonParams commonParams();

    public abstract String action();

    @Nullable
    public abstract String params();

    @Nullable
    public abstract String details();

    public abstract Builder toBuilder();

    /**
     * eventId starts empty and commonParams at its defaults; action must still be set.
     */
    public static Builder builder() {
        return new AutoValue_ElementShowEvent.Builder()
                .eventId("")
                .commonParams(CommonParams.builder().build());
    }

    public abstract static class Builder {
        public abstract Builder eventId(String eventId);

        public abstract Builder commonParams(CommonParams commonParams);

        public abstract Builder action(String action);

        public abstract Builder params(@Nullable String params);

        public abstract Builder details(@Nullable String details);

        abstract ElementShowEvent autoBuild();

        /**
         * Throws IllegalStateException when action is unset or empty.
         */
        public ElementShowEvent build() {
            ElementShowEvent event = autoBuild();
            if (TextUtils.isEmpty(event.action())) {
                throw new IllegalStateException("action must not be empty");
            }
            return event;
        }
    }
}
