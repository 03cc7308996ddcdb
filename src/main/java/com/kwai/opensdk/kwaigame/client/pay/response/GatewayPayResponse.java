/*
 * Immutable wrapper that pairs a gateway code and message with an optional typed body; PayManager
 * passes a null body on failure and the parsed body on SUCCESS.
 */
package com.kwai.opensdk.kwaigame.client.pay.response;

public class GatewayPayResponse<T> {
    private final T mBody;
    private final String mErrorCode;
    private final String mErrorMsg;

    public GatewayPayResponse(String errorCode, String errorMsg, T body) {
        this.mErrorCode = errorCode;
        this.mErrorMsg = errorMsg;
        this.mBody = body;
    }

    public String getErrorCode() {
        return this.mErrorCode;
    }

    public String getErrorMsg() {
        return this.mErrorMsg;
    }

    public T getBody() {
        return this.mBody;
    }
}
