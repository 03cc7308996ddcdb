package com.kwai.common.login;

/**
 * Client callback for the channel login. Called on the main thread.
 */
public interface ILoginListener {
    void onSuccess(GameToken gameToken);

    void onFail(int errorCode, String errorMsg);

    /** A login made from the switch-account screen. */
    void onSwitchAccount(GameToken gameToken);
}
