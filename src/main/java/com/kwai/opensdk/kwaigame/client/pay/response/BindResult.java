/*
 * Binding outcome built by two factories that set the code to SUCCESS or FAIL. isSuccess compares
 * the code exactly, so a result from fail, or one with no code, reports false.
 */
package com.kwai.opensdk.kwaigame.client.pay.response;

import java.io.Serializable;

public class BindResult extends GatewayBaseResponse implements Serializable {
    public static BindResult fail(String msg) {
        BindResult fail = new BindResult();
        fail.mCode = "FAIL";
        fail.mMsg = msg;
        return fail;
    }

    public static BindResult success() {
        BindResult success = new BindResult();
        success.mCode = "SUCCESS";
        success.mMsg = "";
        return success;
    }

    public boolean isSuccess() {
        return "SUCCESS".equals(mCode);
    }
}
