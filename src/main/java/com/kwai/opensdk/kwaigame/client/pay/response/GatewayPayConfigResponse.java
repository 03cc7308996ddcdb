package com.kwai.opensdk.kwaigame.client.pay.response;

import java.io.Serializable;
import java.util.Map;

/**
 * Body of the gateway's pay/trade/config answer: the pay providers the merchant offers, each
 * with the pay type its prepay asks for (for example "wechat" -> "H5").
 */
public class GatewayPayConfigResponse extends GatewayBaseResponse implements Serializable {
    private static final long serialVersionUID = 4486720398842237661L;
    public Map<String, String> mProviderConfig;
}
