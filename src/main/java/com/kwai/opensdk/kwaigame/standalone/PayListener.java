package com.kwai.opensdk.kwaigame.standalone;

import com.kwai.common.pay.model.PayResultModel;

/**
 * Result of a standalone pay: finish once the server confirms the order is paid, onError with a
 * code and message otherwise. Called on the main thread.
 */
public interface PayListener {
    void finish(PayResultModel payResultModel);

    void onError(int code, String msg);
}
