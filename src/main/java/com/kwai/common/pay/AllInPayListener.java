package com.kwai.common.pay;

import com.kwai.common.pay.model.PayResultModel;

/**
 * Answer to AllInSDKClient.pay. finish means the channel reports the payment done; the game's
 * server still confirms the order.
 */
public interface AllInPayListener {

    void finish(PayResultModel payResultModel);

    void onError(int code, String msg);
}
