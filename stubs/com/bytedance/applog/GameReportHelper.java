/*
 * Stand-in for the ByteDance conversion SDK's GameReportHelper (the SDK can't be had here): its
 * game events are recorded through AppLog, as the SDK sends them as AppLog events.
 */
package com.bytedance.applog;

public class GameReportHelper {

    public static void onEventRegister(String method, boolean isSuccess) {
        AppLog.record("register:" + method + "/" + isSuccess);
    }

    public static void onEventPurchase(String type, String name, String id, int num, String channel,
            String currency, boolean isSuccess, int amount) {
        AppLog.record("purchase:" + name + "/" + id + "/" + num + "/" + currency + "/" + isSuccess + "/" + amount);
    }

    public static void onEventCreateGameRole(String roleId) {
        AppLog.record("create_gamerole:" + roleId);
    }
}
