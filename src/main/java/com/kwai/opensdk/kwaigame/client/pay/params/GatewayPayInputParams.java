/*
 * Serializable holder for the input of a gateway payment: the chosen provider, a callback string,
 * wallet-installed flags, and a nested order whose fields match the order parameters of
 * PayManager.gatewayPayPrepay.
 */
package com.kwai.opensdk.kwaigame.client.pay.params;

import java.io.Serializable;

public class GatewayPayInputParams implements Serializable {
    private static final long serialVersionUID = -7778361734211130284L;
    public String mCallback;
    public boolean mIsInstallAlipay;
    public boolean mIsInstallWechatPay;
    public GatewayPayOrder mOrder;
    public String mProvider;

    public static class GatewayPayOrder implements Serializable {
        private static final long serialVersionUID = 6106714621758151077L;
        public String mBizContent;
        public String mFormat;
        public String mMerchantId;
        public String mSign;
        public long mTimestamp;
        public String mVersion;
    }
}
