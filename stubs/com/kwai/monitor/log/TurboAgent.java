/*
 * Stand-in for the Kwai conversion SDK's TurboAgent (the SDK and its server can't be had here):
 * it records each call it is sent, as "name" or "name:argument", for tests to read; calls before
 * init are refused, as the SDK drops them.
 */
package com.kwai.monitor.log;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TurboAgent {
    private static final List<String> RECORDED = Collections.synchronizedList(new ArrayList<String>());
    private static volatile TurboConfig sConfig;

    public static void init(TurboConfig config) {
        sConfig = config;
        RECORDED.add("init:" + config.appId + "/" + config.appName + "/" + config.appChannel
                + "/oaid=" + (config.oaidProxy == null ? null : config.oaidProxy.getOAID()));
    }

    /** The calls received so far, oldest first. */
    public static List<String> recorded() {
        synchronized (RECORDED) {
            return new ArrayList<>(RECORDED);
        }
    }

    public static void reset() {
        RECORDED.clear();
        sConfig = null;
    }

    private static void record(String call) {
        if (sConfig == null) {
            throw new IllegalStateException("TurboAgent.init first");
        }
        RECORDED.add(call);
    }

    public static void onAppActive() {
        record("onAppActive");
    }

    public static void onPageResume(Activity activity) {
        record("onPageResume:" + activity.getClass().getSimpleName());
    }

    public static void onPagePause(Activity activity) {
        record("onPagePause:" + activity.getClass().getSimpleName());
    }

    public static void onRegister() {
        record("onRegister");
    }

    public static void onPay(double amount) {
        record("onPay:" + amount);
    }

    public static void onGameCreateRole(String roleName) {
        record("onGameCreateRole:" + roleName);
    }

    public static void onGameUpgradeRole(int level) {
        record("onGameUpgradeRole:" + level);
    }

    public static void onGameWatchRewardVideo() {
        record("onGameWatchRewardVideo");
    }

    public static void onGameConsumption(double amount) {
        record("onGameConsumption:" + amount);
    }

    public static void onNextDayStay() {
        record("onNextDayStay");
    }

    public static void onWeekStay() {
        record("onWeekStay");
    }
}
