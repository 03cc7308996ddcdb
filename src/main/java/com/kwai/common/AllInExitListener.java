package com.kwai.common;

/**
 * Answer to AllInSDKClient.exitApp. 4001 means the game should close itself (showing its own
 * confirmation when the channel showed none).
 */
public interface AllInExitListener {
    void onExit(int result);
}
