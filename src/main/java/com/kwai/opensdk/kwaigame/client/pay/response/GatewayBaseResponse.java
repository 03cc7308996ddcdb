package com.kwai.opensdk.kwaigame.client.pay.response;

import java.io.Serializable;

/**
 * Code and message of a pay gateway answer; "SUCCESS" is the gateway's success code.
 */
public class GatewayBaseResponse implements Serializable {
    private static final long serialVersionUID = -2340652738219871452L;
    public String mCode;
    public String mMsg;

    public String getCode() {
        return mCode;
    }

    public String getMsg() {
        return mMsg;
    }
}
