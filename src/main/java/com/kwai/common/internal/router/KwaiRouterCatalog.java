/*
 * Lists every routable destination, pairing each with an authority that decides how KwaiRouter
 * opens it, a short path and the fully qualified class that is built or launched.
 */
package com.kwai.common.internal.router;

import java.io.File;

public enum KwaiRouterCatalog {

    VIEW_LOGIN(Authority.VIEW, "login", "com.kwai.opensdk.kwaigame.client.login.KwaiLoginView"),
    VIEW_BIND(Authority.VIEW, "bind", "com.kwai.opensdk.bind.KwaiBindView"),
    VIEW_H5_LOGIN(Authority.VIEW, "H5Login", "com.kwai.common.login.KwaiH5LoginView"),
    ACTIVITY_WEB(Authority.ACTIVITY, "web", "com.kwai.common.internal.web.KwaiWebViewActivity"),
    VIEW_LIVE(Authority.VIEW, "live", "com.kwai.opensdk.kwaigame.client.live.KwaiLiveView");

    private Authority authority;
    private String path;
    /**
     * Class name that KwaiRouterLibrarian loads by reflection for VIEW entries or sets on an
     * Intent for ACTIVITY entries.
     */
    private String target;

    KwaiRouterCatalog(Authority authority, String path, String target) {
        this.authority = authority;
        this.path = path;
        this.target = target;
    }

    public enum Authority {
        VIEW("view"),
        /**
         * No catalog entry uses SERVICE, and navigation ignores it.
         */
        SERVICE("service"),
        ACTIVITY("activity");

        private String value;
        Authority(String value) {
            this.value = value;
        }

        public String value() {
            return value;
        }
    }

    public Authority authority() {
        return authority;
    }

    public String target() {
        return target;
    }

    /**
     * Example: VIEW_LOGIN gives "All_" + separator + "view" + separator + "login", which is
     * "All_/view/login" where the separator is "/".
     */
    public String uri() {
        return KwaiRouter.SCHEME + File.separator + authority.value() + File.separator
                + path;
    }
}
