package com.kwai.opensdk.kwaigame.client.pay.constants;

import com.kwai.common.KwaiGameConstant;

/**
 * Where the pay gateway lives: the pay service's API root (test or online, as
 * KwaiGameConstant.isPayTest says), ending with '/'.
 */
public class PayConstant {
    public static String getPayHost() {
        return KwaiGameConstant.getPayApi();
    }

    /** The withdrawal pages of the pay service. */
    public static String getCashUrl() {
        return getPayHost() + "cash/withdraw";
    }

    public static String getCashListUrl() {
        return getPayHost() + "cash/list";
    }
}
