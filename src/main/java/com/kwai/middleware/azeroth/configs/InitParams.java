package com.kwai.middleware.azeroth.configs;

import com.kwai.middleware.azeroth.network.InitApiRequesterParams;

/**
 * What the host gives the middleware at init: the common facts of the app and device, the camera
 * SDK's device facts, and how to reach the middleware's API.
 */
public interface InitParams {

    InitCommonParams getCommonParams();

    InitCameraSdkParams getCameraSdkParams();

    InitApiRequesterParams getApiRequesterParams();

    /**
     * How often, in ms, the SDK config is fetched again while in the background; 0 never.
     */
    long sdkConfigRequestBkgIntervalMs();
}
