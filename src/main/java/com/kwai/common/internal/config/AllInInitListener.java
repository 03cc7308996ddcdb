package com.kwai.common.internal.config;

/**
 * Answer to AllInSDKClient.init. The listener is also kept as the SDK's general error sink
 * (GlobalData.getAllInSdkListener) for calls a channel does not support.
 */
public interface AllInInitListener {

    /**
     * The SDK is ready; channel names the channel SDK in use.
     */
    void onSuccess(String channel);

    void onError(int code, String msg);
}
