/*
 * Plain value holder built by its Builder. Each field starts at a default and build() copies them
 * without checks, so a package built with no setters has empty identity, page and params and
 * pageType "UNKNOWN_PAGE_TYPE".
 */
package com.kwai.middleware.azeroth.logger;

/**
 * Where an event happened: the page, its params, the identity of that showing and the page type
 * name (NATIVE, H5, MINA or UNKNOWN_PAGE_TYPE).
 */
public final class UrlPackage {
    private final String identity;
    private final String page;
    private final String pageType;
    private final String params;

    private UrlPackage(Builder b) {
        this.identity = b.identity;
        this.page = b.page;
        this.pageType = b.pageType;
        this.params = b.params;
    }

    public static Builder builder() {
        return new Builder();
    }

    public String identity() {
        return identity;
    }

    public String page() {
        return page;
    }

    public String pageType() {
        return pageType;
    }

    public String params() {
        return params;
    }

    @Override
    public String toString() {
        // Prints all four fields in declaration order, with null ones shown as "null".
        return "UrlPackage{identity=" + identity + ", page=" + page + ", pageType=" + pageType
                + ", params=" + params + "}";
    }

    public static final class Builder {
        private String identity = "";
        private String page = "";
        /**
         * The setters store null as given, so pageType(null) replaces this default and pageType()
         * then returns null. The same holds for the other three fields.
         */
        private String pageType = "UNKNOWN_PAGE_TYPE";
        private String params = "";

        Builder() {
        }

        public Builder identity(String identity) {
            this.identity = identity;
            return this;
        }

        public Builder page(String page) {
            this.page = page;
            return this;
        }

        public Builder pageType(String pageType) {
            this.pageType = pageType;
            return this;
        }

        public Builder params(String params) {
            this.params = params;
            return this;
        }

        /**
         * Never throws, and each call makes a new package from the builder's current values.
         */
        public UrlPackage build() {
            return new UrlPackage(this);
        }
    }
}
