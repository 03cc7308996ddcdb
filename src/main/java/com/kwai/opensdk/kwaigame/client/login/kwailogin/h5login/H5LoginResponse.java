/*
 * Reads a web login result delivered as a URL in the intent's "result" extra and pulls the code,
 * state and error_msg query parameters from it.
 */
package com.kwai.opensdk.kwaigame.client.login.kwailogin.h5login;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.kwai.common.login.Response;

public class H5LoginResponse extends Response {
    private static final String LOGIN_RESPONSE_PROP_CODE = "code";
    /**
     * Uri.getQueryParameter matches names by exact case, so state is read only from an uppercase
     * "STATE" key.
     */
    private static final String LOGIN_RESPONSE_PROP_STATE = "STATE";

    private String code;
    private String state;

    public H5LoginResponse(Intent intent) {
        // With a null intent or an empty result, code and state stay null and no error message is
        // set.
        if (intent != null) {
            String url = intent.getStringExtra("result");
            if (!TextUtils.isEmpty(url)) {

                Uri uri = Uri.parse(url);
                this.code = uri.getQueryParameter(LOGIN_RESPONSE_PROP_CODE);
                this.state = uri.getQueryParameter(LOGIN_RESPONSE_PROP_STATE);

                String errorMsg = uri.getQueryParameter("error_msg");
                setErrorMsg(errorMsg);
            }
        }
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }
}
