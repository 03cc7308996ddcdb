package com.kwai.middleware.azeroth.logger;

import android.support.annotation.Nullable;

import com.kwai.middleware.azeroth.utils.TextUtils;

import java.util.UUID;

/**
 * A page view logged by a middleware SDK. identity tells apart two showings of the same page;
 * status, actionType and pageType are names of the ClientEvent enum values.
 */
public abstract class Page {

    public abstract String eventId();

    public abstract CommonParams commonParams();

    public abstract String name();

    public abstract String identity();

    @Nullable
    public abstract String params();

    @Nullable
    public abstract String details();

    @Nullable
    public abstract String actionType();

    @Nullable
    public abstract String status();

    @Nullable
    public abstract String pageType();

    @Nullable
    public abstract Long createDuration();

    public abstract Builder toBuilder();

    /**
     * eventId starts empty, commonParams at its defaults, the page type at NATIVE and the identity
     * at a fresh random id; name must still be set.
     */
    public static Builder builder() {
        return new AutoValue_Page.Builder()
                .eventId("")
                .commonParams(CommonParams.builder().build())
                .identity(UUID.randomUUID().toString())
                .pageType("NATIVE");
    }

    public abstract static class Builder {
        public abstract Builder eventId(String eventId);

        public abstract Builder commonParams(CommonParams commonParams);

        public abstract Builder name(String name);

        abstract String name();

        public abstract Builder identity(String identity);

        abstract String identity();

        public abstract Builder params(@Nullable String params);

        public abstract Builder details(@Nullable String details);

        public abstract Builder actionType(@Nullable String actionType);

        public abstract Builder status(@Nullable String status);

        public abstract Builder pageType(@Nullable String pageType);

        public abstract Builder createDuration(@Nullable Long createDuration);

        abstract Page autoBuild();

        /**
         * Throws IllegalStateException when name is unset or empty; an empty identity is replaced
         * by a fresh random id.
         */
        public Page build() {
            if (TextUtils.isEmpty(name())) {
                throw new IllegalStateException("name must not be empty");
            }
            if (TextUtils.isEmpty(identity())) {
                identity(UUID.randomUUID().toString());
            }
            return autoBuild();
        }
    }
}
