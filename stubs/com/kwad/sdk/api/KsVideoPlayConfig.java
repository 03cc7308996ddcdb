// Stand-in for the kwai ad SDK's KsVideoPlayConfig (com.kwad.sdk.api): how a video is shown.
package com.kwad.sdk.api;

public class KsVideoPlayConfig {
    private final boolean showLandscape;
    private final String showScene;
    private final boolean skipThirtySecond;

    private KsVideoPlayConfig(Builder b) {
        this.showLandscape = b.showLandscape;
        this.showScene = b.showScene;
        this.skipThirtySecond = b.skipThirtySecond;
    }

    public boolean isShowLandscape() {
        return showLandscape;
    }

    public String getShowScene() {
        return showScene;
    }

    public boolean isSkipThirtySecond() {
        return skipThirtySecond;
    }

    public static class Builder {
        private boolean showLandscape;
        private String showScene;
        private boolean skipThirtySecond;

        public Builder showLandscape(boolean showLandscape) {
            this.showLandscape = showLandscape;
            return this;
        }

        public Builder showScene(String showScene) {
            this.showScene = showScene;
            return this;
        }

        public Builder skipThirtySecond(boolean skipThirtySecond) {
            this.skipThirtySecond = skipThirtySecond;
            return this;
        }

        public KsVideoPlayConfig build() {
            return new KsVideoPlayConfig(this);
        }
    }
}
