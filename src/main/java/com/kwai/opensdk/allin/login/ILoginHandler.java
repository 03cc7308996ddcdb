package com.kwai.opensdk.allin.login;

import com.kwai.common.login.GameLoginResponse;

/**
 * The login screen currently open. It receives the game token exchange result; it may be called
 * from a background thread.
 */
public interface ILoginHandler {
    void onLoginResponse(GameLoginResponse response);
}
