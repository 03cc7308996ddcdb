/*
 * Final outcome of a gateway payment: the inherited code and message plus provider, merchant id
 * and prepay reply, with helpers that classify an integer result code.
 */
package com.kwai.opensdk.kwaigame.client.pay.params;

import android.text.TextUtils;

import com.kwai.opensdk.kwaigame.client.pay.response.GatewayBaseResponse;
import com.kwai.opensdk.kwaigame.client.pay.response.GatewayPayPrepayResponse;

public class GatewayPayResult extends GatewayBaseResponse {
    private static final long serialVersionUID = 5255651718930447428L;
    public final String mProvider;
    public final String mMerchantId;
    public final GatewayPayPrepayResponse mPrepayResponse;

    /**
     * The parameter order differs from the field order, because merchantId comes before msg.
     */
    public GatewayPayResult(String code, String merchantId, String msg, String provider, GatewayPayPrepayResponse prepayResponse) {
        this.mCode = code;
        this.mMsg = msg;
        this.mProvider = provider;
        this.mMerchantId = merchantId;
        this.mPrepayResponse = prepayResponse;
    }

    /**
     * True only for a finished payment whose provider is not "kscoin"; e.g. resultCode 1 with any
     * other provider, or a null one, gives true, while resultCode 1 with "kscoin" gives false.
     */
    public boolean isPayForH5(int resultCode) {
        return isPayFinish(resultCode) && !TextUtils.equals(this.mProvider, "kscoin");
    }

    public boolean isPayFinish(int resultCode) {
        // Result codes: 1 finished, 2 pending, 3 canceled and 4 failing; any other value matches
        // none of these checks.
        return resultCode == 1;
    }

    public boolean isPayPending(int resultCode) {
        return resultCode == 2;
    }

    public boolean isPayCanceled(int resultCode) {
        return resultCode == 3;
    }

    public boolean isPayFailing(int resultCode) {
        return resultCode == 4;
    }
}
