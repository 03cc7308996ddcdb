// Stand-in for the bytedance ad SDK's entry point TTAdSdk (com.bytedance.sdk.openadsdk). init
// remembers the app id; loads are answered for the slot ids registered for it in
// com.kwai.standin.AdNetworks under "bytedance".
package com.bytedance.sdk.openadsdk;

import android.content.Context;

import com.kwai.standin.AdNetworks;

public final class TTAdSdk {
    static final String NETWORK = "bytedance";
    private static TTAdManager sManager;

    private TTAdSdk() {
    }

    public static synchronized TTAdManager init(Context context, TTAdConfig config) {
        sManager = new TTAdManager(config.getAppId());
        AdNetworks.track(context);
        return sManager;
    }

    /** Null until init, as in the SDK. */
    public static synchronized TTAdManager getAdManager() {
        return sManager;
    }
}
