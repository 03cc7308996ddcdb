package com.kwai.common.cash;

/**
 * Client callback for a withdrawal.
 */
public interface ICashListener {
    void onWithdrawSuccess(String channelTradeNo);

    void onWithdrawFailure(int errorCode, String errorMsg);

    void onWithdrawCancel(String channelTradeNo);
}
