/*
 * Plain value holder filled by its Builder. build() checks nothing, so any action and params, even
 * null, are accepted.
 */
package com.kwai.middleware.azeroth.logger;

/**
 * An element of a page: its action name and params.
 */
public final class ElementPackage {
    private final String action;
    private final String params;

    private ElementPackage(Builder b) {
        this.action = b.action;
        this.params = b.params;
    }

    public static Builder builder() {
        return new Builder();
    }

    public String action() {
        return action;
    }

    public String params() {
        return params;
    }

    @Override
    public String toString() {
        return "ElementPackage{action=" + action + ", params=" + params + "}";
    }

    public static final class Builder {
        /**
         * Both start as "", but action(null) or params(null) store null as given, so action() and
         * params() can return null.
         */
        private String action = "";
        private String params = "";

        Builder() {
        }

        public Builder action(String action) {
            this.action = action;
            return this;
        }

        public Builder params(String params) {
            this.params = params;
            return this;
        }

        /**
         * Copies the two strings into a new package, so each build() gives a separate object.
         */
        public ElementPackage build() {
            return new ElementPackage(this);
        }
    }
}
