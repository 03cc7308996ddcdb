package com.kwai.common.pay;

/**
 * Answers of a withdrawal (AllInSDKClient.cash).
 */
public interface AllInCashListener {

    void onCashSuccess(String result);

    void onCashFailure(int code, String msg);

    void onCashCancel(String reason);
}
