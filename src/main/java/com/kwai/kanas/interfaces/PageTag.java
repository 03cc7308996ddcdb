package com.kwai.kanas.interfaces;

import android.app.Activity;
import android.support.annotation.Nullable;

/**
 * Names one showing of a page (by name and identity) in one activity, so an event can be tied to
 * that page rather than to the current one.
 */
public final class PageTag {
    private final String pageName;
    private final String pageIdentity;
    private final int activityHash;

    private PageTag(String pageName, String pageIdentity, int activityHash) {
        this.pageName = pageName;
        this.pageIdentity = pageIdentity;
        this.activityHash = activityHash;
    }

    public static Builder builder() {
        return new Builder();
    }

    public String pageName() {
        return pageName;
    }

    public String pageIdentity() {
        return pageIdentity;
    }

    /**
     * The hashCode of the activity the page is in; Kanas keeps its page trackers by it.
     */
    public int activityHash() {
        return activityHash;
    }

    public static final class Builder {
        private String pageName;
        private String pageIdentity;

        Builder() {
        }

        public Builder pageName(@Nullable String pageName) {
            this.pageName = pageName;
            return this;
        }

        public Builder pageIdentity(@Nullable String pageIdentity) {
            this.pageIdentity = pageIdentity;
            return this;
        }

        public PageTag build(Activity activity) {
            if (activity == null) {
                throw new IllegalArgumentException("PageTag needs an activity");
            }
            return new PageTag(pageName, pageIdentity, activity.hashCode());
        }
    }
}
