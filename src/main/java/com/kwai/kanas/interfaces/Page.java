/*
 * Describes a page view as a value with final fields, made by a Builder. The Builder fills in
 * defaults, takes params as either a string or a Bundle, and in build requires a name and supplies
 * a random identity when none was given. build hands the Builder to the private constructor, which
 * copies its fields and passes commonParams and the realtime flag together to
 * CommonParams.withRealtime.
 */
package com.kwai.kanas.interfaces;

import android.os.Bundle;
import android.support.annotation.Nullable;

import java.util.UUID;

/**
 * A page shown to the user. identity tells apart two showings of the same page; status,
 * actionType and pageType are ClientEvent.ShowEvent / UrlPackage enum values (pageType 1 native,
 * 2 H5).
 */
public final class Page {
    private final String eventId;
    private final String identity;
    private final String name;
    private final String params;
    private final String details;
    /**
     * Null means no creation time was given; the Builder's Long overload can set it back to null.
     */
    private final Long createDuration;
    private final int status;
    /**
     * Stays null unless actionType was called on the Builder.
     */
    private final Integer actionType;
    private final int pageType;
    private final CommonParams commonParams;

    private Page(Builder b) {
        this.eventId = b.eventId;
        this.identity = b.identity;
        this.name = b.name;
        this.params = b.params;
        this.details = b.details;
        this.createDuration = b.createDuration;
        this.status = b.status;
        this.actionType = b.actionType;
        this.pageType = b.pageType;
        // realtime has no field of its own; it is null when realtime() was never called, and it is
        // passed on as is.
        this.commonParams = CommonParams.withRealtime(b.commonParams, b.realtime);
    }

    public static Builder builder() {
        return new Builder();
    }

    public String eventId() {
        return eventId;
    }

    public String identity() {
        return identity;
    }

    public String name() {
        return name;
    }

    public String params() {
        return params;
    }

    public String details() {
        return details;
    }

    @Nullable
    public Long createDuration() {
        return createDuration;
    }

    public int status() {
        return status;
    }

    /**
     * Null when the caller left it to Kanas (ENTER for a new page, BACK for a return).
     */
    @Nullable
    public Integer actionType() {
        return actionType;
    }

    public int pageType() {
        return pageType;
    }

    public CommonParams commonParams() {
        return commonParams;
    }

    public static final class Builder {
        /**
         * eventId, params and details start as empty strings, and their setters turn null into an
         * empty string, so these getters never return null.
         */
        private String eventId = "";
        private String identity;
        private String name;
        private String params = "";
        private String details = "";
        private Long createDuration;
        private int status = 1;
        private Integer actionType;
        private int pageType = 1;
        private CommonParams commonParams;
        private Boolean realtime;

        Builder() {
        }

        public Builder eventId(@Nullable String eventId) {
            this.eventId = eventId == null ? "" : eventId;
            return this;
        }

        public Builder identity(@Nullable String identity) {
            this.identity = identity;
            return this;
        }

        public Builder name(String name) {
            this.name = name;
            return this;
        }

        public Builder params(@Nullable String params) {
            this.params = params == null ? "" : params;
            return this;
        }

        /**
         * Stores whatever BundleJson.toJson returns, without the null check of the String
         * overload. A bare null literal matches both params overloads and does not compile, so a
         * caller must cast it.
         */
        public Builder params(@Nullable Bundle params) {
            this.params = BundleJson.toJson(params);
            return this;
        }

        public Builder details(@Nullable String details) {
            this.details = details == null ? "" : details;
            return this;
        }

        /**
         * This Long overload accepts null to clear the value; a plain long argument picks the
         * overload below and is boxed.
         */
        public Builder createDuration(@Nullable Long createDuration) {
            this.createDuration = createDuration;
            return this;
        }

        public Builder createDuration(long createDuration) {
            this.createDuration = createDuration;
            return this;
        }

        public Builder status(int status) {
            this.status = status;
            return this;
        }

        /**
         * Boxes the value; once it is set, actionType cannot go back to null on this Builder.
         */
        public Builder actionType(int actionType) {
            this.actionType = actionType;
            return this;
        }

        public Builder pageType(int pageType) {
            this.pageType = pageType;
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
         * Throws IllegalArgumentException when name is unset or empty; a missing identity gets a
         * fresh random one.
         */
        public Page build() {
            if (name == null || name.isEmpty()) {
                throw new IllegalArgumentException("Page name must not be empty");
            }
            // The generated identity is stored in the Builder, so two builds from the same Builder
            // give both pages the same identity.
            if (identity == null || identity.isEmpty()) {
                identity = UUID.randomUUID().toString();
            }
            return new Page(this);
        }
    }
}
