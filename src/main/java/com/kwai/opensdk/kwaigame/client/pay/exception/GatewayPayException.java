/*
 * Checked IOException that carries a gateway response whose code was not SUCCESS, so callers can
 * read that code and message through the stored response.
 */
package com.kwai.opensdk.kwaigame.client.pay.exception;

import com.kwai.opensdk.kwaigame.client.pay.response.GatewayPayResponse;

import java.io.IOException;

public class GatewayPayException extends IOException {
    public final GatewayPayResponse<?> mResponse;

    /**
     * No message goes to IOException, so getMessage returns null and the details live only in
     * mResponse.
     */
    public GatewayPayException(GatewayPayResponse<?> basePlatformResponse) {
        this.mResponse = basePlatformResponse;
    }

    public String getErrorCode() {
        return this.mResponse.getErrorCode();
    }

    public String getErrorMsg() {
        return this.mResponse.getErrorMsg();
    }
}
