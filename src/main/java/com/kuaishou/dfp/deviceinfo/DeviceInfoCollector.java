/*
 * Builds one JSON object with "system" and "app" sections on every run, and "ids" and "wifi"
 * sections only when privacyAgreed is true, while recording progress in the static status and time
 * fields. Each string reading passes through value(), which turns a null or empty reading into ""
 * and records its name in DefaultValues. app() and wifi() record a whole section name when they
 * cannot read that section. An exception that escapes a section ends the run with status -1 and
 * returns whatever sections were already put.
 */
package com.kuaishou.dfp.deviceinfo;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.kuaishou.dfp.KWEGIDDFP;
import com.kuaishou.dfp.common.CommonUtil;
import com.kuaishou.dfp.core.util.EnvEncoder;
import com.kuaishou.dfp.core.util.Logger;
import com.kuaishou.dfp.env.system.AppInfo;
import com.kuaishou.dfp.env.system.SystemInfo;
import com.kuaishou.dfp.env.wifi.WifiInfoBean;
import com.kuaishou.dfp.env.wifi.WifiScanner;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.FileReader;

/**
 * Collects the device environment the id is computed from: the system (build, memory, CPU,
 * accessibility), this app, and, once the user agreed to the privacy terms, the identifiers
 * (Android id, MAC, IMEI, OAID) and the wifi around. Identifiers are sent encoded (EnvEncoder).
 */
public final class DeviceInfoCollector {
    /** 0 not started, 1 collecting, 2 collected, -1 failed. */
    public static volatile int collectStatus = 0;
    /** When the last collection started and ended (epoch ms). */
    public static volatile long collectStageA = 0;
    public static volatile long collectStageB = 0;

    private DeviceInfoCollector() {
    }

    /**
     * Not synchronized: two overlapping calls share the static status fields and the one
     * DefaultValues set.
     */
    public static JSONObject collect(Context context, boolean privacyAgreed) {
        collectStatus = 1;
        collectStageA = System.currentTimeMillis();
        // Cleared before any section runs, so getDefaults reflects this run only; a "board" marked
        // last time disappears if Build.BOARD now reads non-empty.
        DefaultValues.clear();
        JSONObject env = new JSONObject();
        try {
            env.put("system", system(context));
            env.put("app", app(context));
            // Without agreement no identifier or wifi reading happens at all, so their names can
            // never enter DefaultValues.
            if (privacyAgreed) {
                env.put("ids", ids(context));
                env.put("wifi", wifi(context));
            }
            collectStatus = 2;
        } catch (Throwable e) {
            Logger.logError(e);
            collectStatus = -1;
        }
        // Stamped on both the success and failure paths.
        collectStageB = System.currentTimeMillis();
        return env;
    }

    private static JSONObject system(Context context) throws JSONException {
        JSONObject system = new JSONObject();
        system.put("brand", value("brand", Build.BRAND));
        system.put("manufacturer", value("manufacturer", Build.MANUFACTURER));
        system.put("model", value("model", Build.MODEL));
        system.put("device", value("device", Build.DEVICE));
        system.put("board", value("board", Build.BOARD));
        system.put("hardware", value("hardware", Build.HARDWARE));
        system.put("build_fingerprint", value("build_fingerprint", Build.FINGERPRINT));
        // A primitive int, so it bypasses value() and is never marked as defaulted; the numeric
        // and boolean readings below are likewise put as returned.
        system.put("sdk_int", Build.VERSION.SDK_INT);
        system.put("release", value("release", Build.VERSION.RELEASE));
        system.put("total_memory", SystemInfo.getTotalMemory());
        system.put("memory", value("memory", SystemInfo.getMemoryInfoString()));
        system.put("avail_mem_percent", SystemInfo.getAvailMemPercent(context));
        system.put("cpu_usage", SystemInfo.getCpuUsage());
        system.put("accessibility", SystemInfo.isAccessibilityEnabled(context));
        system.put("accessibility_services", value("accessibility_services", SystemInfo.getAccessibilityServices(context)));
        return system;
    }

    private static JSONObject app(Context context) throws JSONException {
        JSONObject app = new JSONObject();
        // Put outside the try, so the app section keeps the package name even when the package
        // lookup fails.
        app.put("package", context.getPackageName());
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo info = pm.getPackageInfo(context.getPackageName(), 0);
            AppInfo appInfo = new AppInfo(info, context, true, pm);
            app.put("version", value("version", appInfo.versionName));
            // Put as-is; org.json removes a key whose value is null instead of storing it.
            app.put("installer", appInfo.installerPackage);
            app.put("first_install_time", appInfo.getFirstInstallTime());
            app.put("label", appInfo.getAppLabel());
            app.put("system_app", appInfo.isSystemApp);
        } catch (Throwable e) {
            Logger.logError(e);
            DefaultValues.mark("app");
        }
        return app;
    }

    private static JSONObject ids(Context context) throws JSONException {
        JSONObject ids = new JSONObject();
        // Each identifier passes through value() before encoding, so an unreadable one is marked
        // under its own name and "" is what gets encoded.
        ids.put("android_id", EnvEncoder.encode(value("android_id", getAndroidId(context))));
        ids.put("mac", EnvEncoder.encode(value("mac", getMacAddress())));
        ids.put("imei", EnvEncoder.encode(value("imei", CommonUtil.getImei(context))));
        ids.put("oaid", EnvEncoder.encode(value("oaid", KWEGIDDFP.getOAID(context))));
        return ids;
    }

    private static JSONObject wifi(Context context) throws JSONException {
        JSONObject wifi = new JSONObject();
        WifiScanner scanner = WifiScanner.getInstance(context);
        WifiInfoBean info = scanner.getWifiInfo();
        // No wifi info still yields an empty "wifi" object in env, with "wifi" marked as
        // defaulted.
        if (info == null) {
            DefaultValues.mark("wifi");
            return wifi;
        }
        // A null ssid or bssid becomes "" here without being marked, unlike readings that go
        // through value().
        wifi.put("ssid", info.ssid == null ? "" : info.ssid);
        wifi.put("bssid", info.bssid == null ? "" : info.bssid);
        wifi.put("ip", info.ipAddress);
        wifi.put("gateway", info.gateway);
        wifi.put("rssi", info.rssi);
        wifi.put("frequency", info.frequency);
        JSONArray list = scanner.getWifiListInfos(info);
        wifi.put("list", list);
        return wifi;
    }

    private static String value(String name, String value) {
        // TextUtils.isEmpty is true for both null and "", e.g. value("release", null) returns ""
        // and adds "release".
        if (TextUtils.isEmpty(value)) {
            DefaultValues.mark(name);
            return "";
        }
        return value;
    }

    /**
     * The wifi interface's MAC address from /sys; "" when it can't be read.
     */
    public static String getMacAddress() {
        // Only the first line is used, trimmed; any read failure yields "", which value() later
        // marks as "mac".
        try (BufferedReader reader = new BufferedReader(new FileReader("/sys/class/net/wlan0/address"))) {
            String line = reader.readLine();
            return line == null ? "" : line.trim();
        } catch (Throwable e) {
            return "";
        }
    }

    public static String getAndroidId(Context context) {
        try {
            // A null result and any exception both give "", so the caller's value() marks
            // "android_id".
            String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            return id == null ? "" : id;
        } catch (Throwable e) {
            return "";
        }
    }
}
