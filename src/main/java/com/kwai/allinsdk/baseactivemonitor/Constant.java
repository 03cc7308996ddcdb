/*
 * Holds shared string action names for report events and int ids for the five ad channels.
 * ActiveMonitorPluginImpl tags each MonitorModel it builds with one of the CHANNEL_TYPE ids, so
 * changing a value changes which channel a model is tagged with.
 */
package com.kwai.allinsdk.baseactivemonitor;

public class Constant {
    // 设备激活
    public static final String ACTION_ACTIVATION = "activation";
    // 游戏登录
    public static final String ACTION_LOGIN = "login";
    // 游戏注册
    public static final String ACTION_REGISTER = "register";
    // 游戏支付
    public static final String ACTION_PURCHASE = "purchase";
    // SDK 初始化完成
    public static final String ACTION_SDK_INIT = "SDK_int";
    // 下单事件
    public static final String ACTION_ORDER  = "order";

    public static final int CHANNEL_TYPE_KWAI = 1; // 快手联运
    public static final int CHANNEL_TYPE_BYTEDANCE = 2; // 字节
    public static final int CHANNEL_TYPE_GDT = 3; // 广点通
    public static final int CHANNEL_TYPE_HIO = 4; // 海投
    public static final int CHANNEL_TYPE_REYUN = 5; // 热云
}
