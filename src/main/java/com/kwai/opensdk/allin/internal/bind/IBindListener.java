package com.kwai.opensdk.allin.internal.bind;

/**
 * Client callback for binding the game account to a Kwai account. Called on the main thread.
 */
public interface IBindListener {
    void onSuccess();

    void onFail(int errorCode, String errorMsg);
}
