// Stand-in for the bytedance ad SDK's TTAdManager (com.bytedance.sdk.openadsdk): makes the loader
// for the app id given to TTAdSdk.init.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public class TTAdManager {
    private final String appId;

    TTAdManager(String appId) {
        this.appId = appId;
    }

    public TTAdNative createAdNative(Context context) {
        return new StandInAdNative(context, appId);
    }

    public String getSDKVersion() {
        return "3.3.0.3";
    }
}
