/*
 * Implements the cash plugin by forwarding cash-out and the cash list straight to the matching
 * KwaiSDK static calls.
 */
package com.kwai.sdk;

import android.app.Activity;

import com.kwai.common.plugins.interfaces.ICash;

public class KwaiCash implements ICash {

    @Override
    public void cash(Activity activity, String accountType, int amount) {
        KwaiSDK.cash(activity, accountType, amount);
    }

    @Override
    public void showCashList(Activity activity, String accountType) {
        KwaiSDK.showCashList(activity, accountType);
    }
}
