package com.kwai.opensdk.kwaigame.client.pay.response;

import java.io.Serializable;

/**
 * Body of the gateway's pay/trade/prepay answer. GatewayH5PayActivity gets it as the
 * "prepay_response" extra: mProviderConfig is the provider's pay data (for wechat a JSON text
 * holding "mweb_url", for alipay the form to post), and a URL starting with mReferer is the
 * cashier's return page.
 */
public class GatewayPayPrepayResponse extends GatewayBaseResponse implements Serializable {
    private static final long serialVersionUID = -5018813236785562934L;
    public String mOutTradeNo;
    public String mGatewayTradeNo;
    public String mReferer;
    public String mProviderConfig;
}
