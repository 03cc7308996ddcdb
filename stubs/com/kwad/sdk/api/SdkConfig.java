// Stand-in for the kwai ad SDK's SdkConfig (com.kwad.sdk.api): the init settings; only the app id
// matters to the stand-in.
package com.kwad.sdk.api;

public class SdkConfig {
    private final String appId;
    private final String appName;

    private SdkConfig(Builder b) {
        this.appId = b.appId;
        this.appName = b.appName;
    }

    public String getAppId() {
        return appId;
    }

    public String getAppName() {
        return appName;
    }

    public static class Builder {
        private String appId;
        private String appName;

        public Builder appId(String appId) {
            this.appId = appId;
            return this;
        }

        public Builder appName(String appName) {
            this.appName = appName;
            return this;
        }

        /**
         * The flag is ignored in this stub; the SDK's builder keeps it.
         */
        public Builder showNotification(boolean show) {
            return this;
        }

        /**
         * The flag is ignored here; the SDK's builder keeps it.
         */
        public Builder debug(boolean debug) {
            return this;
        }

        public SdkConfig build() {
            return new SdkConfig(this);
        }
    }
}
