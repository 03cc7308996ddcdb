package com.kwai.opensdk.kwaigame.client.pay.cash;

import android.app.Activity;

import com.kwai.opensdk.kwaigame.client.pay.CashParams;
import com.kwai.opensdk.kwaigame.client.pay.PayConfig;

/**
 * A withdrawal flow that CashTask loads by name: init with the user, cash key and amount, then
 * open the withdrawal page, or the list of past withdrawals when isShowList is true.
 */
public interface ICashTask {
    void init(CashParams cashParams, PayConfig payConfig);

    void cash(Activity activity, boolean isShowList);
}
