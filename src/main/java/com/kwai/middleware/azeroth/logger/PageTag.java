package com.kwai.middleware.azeroth.logger;

import android.app.Activity;

/**
 * Names one showing of a page in an activity, so events can be tied to the page they happened on.
 */
public abstract class PageTag {

    public abstract String pageName();

    public abstract String pageIdentity();

    public abstract Activity activity();

    public abstract Builder toBuilder();

    public static Builder builder() {
        return new AutoValue_PageTag.Builder();
    }

    public abstract static class Builder {
        public abstract Builder pageName(String pageName);

        abstract String pageName();

        public abstract Builder pageIdentity(String pageIdentity);

        abstract String pageIdentity();

        public abstract Builder activity(Activity activity);

        abstract PageTag autoBuild();

        public PageTag build() {
            return autoBuild();
        }
    }
}
