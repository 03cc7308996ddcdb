package com.kwai.opensdk.kwaigame.client.pay.cash;

/**
 * Told the WeChat app id a withdrawal needs.
 */
public interface OnWxAppIdRequest {
    void onWxAppIdRequest(String appId);
}
