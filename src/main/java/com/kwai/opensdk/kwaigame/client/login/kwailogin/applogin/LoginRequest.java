package com.kwai.opensdk.kwaigame.client.login.kwailogin.applogin;

import android.os.Bundle;
import android.text.TextUtils;

import com.kwai.opensdk.common.InternalRequest;

/**
 * Authorization request handed to the Kwai app: the scope, state and response type it asks for.
 * The app answers with the command given here, "kwai.login" by default.
 */
public class LoginRequest extends InternalRequest {
    public static final String KEY_SCOPE = "kwai_request_scope";
    public static final String KEY_STATE = "kwai_state";
    public static final String KEY_TYPE = "kwai_request_type";

    private final String scope;
    private final String state;
    private final String authType;
    private final String command;

    public LoginRequest(String scope, String state, String authType, String command) {
        this.scope = scope;
        this.state = state;
        this.authType = authType;
        this.command = command;
    }

    @Override
    public String getCommand() {
        return TextUtils.isEmpty(command) ? "kwai.login" : command;
    }

    @Override
    public void toBundle(Bundle bundle) {
        super.toBundle(bundle);
        bundle.putString(KEY_SCOPE, scope);
        bundle.putString(KEY_STATE, state);
        bundle.putString(KEY_TYPE, authType);
    }
}
