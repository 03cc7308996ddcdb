package com.kwai.common.plugins.interfaces;

import android.app.Activity;

/**
 * The channel's withdrawal service. Results go to the cash listener through AllInServer.
 */
public interface ICash {

    void cash(Activity activity, String accountType, int amount);

    void showCashList(Activity activity, String accountType);
}
