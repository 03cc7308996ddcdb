/*
 * Gives the cash payment code one static place to reach shared SDK state, forwarding listener,
 * environment, JS bridge and app-installed queries to other components. It also keeps a single
 * process-wide OnWxAppIdRequest that registerWxAppID stores and getWxAppIDRequest returns.
 */
package com.kwai.opensdk.kwaigame.client.pay.cash;

import android.content.Context;

import com.kwai.common.cash.ICashListener;
import com.kwai.common.internal.config.CommonConfigManager;
import com.kwai.common.internal.config.JSBridgeProxy;
import com.kwai.common.utils.GatewayPayUtils;
import com.kwai.opensdk.kwaigame.client.pay.PayGlobalData;

import java.util.List;

public class CashGlobalData {

    /**
     * Stays null until the first registration, and each later registration replaces the earlier
     * request.
     */
    private static OnWxAppIdRequest mWxAppIDRequest;

    public static List<ICashListener> getClientCashListenerList() {
        return PayGlobalData.getClientCashListenerList();
    }

    public static boolean isTestEnv() {
        return CommonConfigManager.isTestEnv();
    }

    public static JSBridgeProxy getJSBridgeProxy() {
        return CommonConfigManager.getJSBridgeProxy();
    }

    public static boolean isInstalled(Context context, String packageName) {
        return GatewayPayUtils.isInstalled(context, packageName);
    }

    public static void registerWxAppID(OnWxAppIdRequest request) {
        mWxAppIDRequest = request;
    }

    public static OnWxAppIdRequest getWxAppIDRequest() {
        return mWxAppIDRequest;
    }
}
