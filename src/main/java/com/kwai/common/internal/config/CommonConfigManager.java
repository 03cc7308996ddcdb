/*
 * Static facade that answers configuration queries and forwards SDK events. Values come from one
 * of three places: a GlobalConfigListener and a ConfigManagerDelegate, both injected through
 * setters, or the server config read by ConfigTask and the CommonConfig singleton. All state is
 * static and shared by the whole process. Each getter that depends on the listener or the delegate
 * returns a fixed default (empty string, false or null) until that object is set. Each event
 * method is forwarded only when a listener is present and is otherwise dropped.
 */
package com.kwai.common.internal.config;

import android.content.Context;
import android.text.TextUtils;

import com.kwai.common.GlobalConfigListener;
import com.kwai.common.internal.model.PWFreeParam;
import com.kwai.common.internal.model.PWFreeType;
import com.kwai.common.internal.net.HttpProxy;
import com.kwai.common.internal.report.model.StaticsRelation;
import com.kwai.common.internal.web.IWebViewClientProxy;
import com.kwai.common.utils.DeviceUtil;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class CommonConfigManager {
    /**
     * Local overrides written by changeConfig, stored as strings; within this class only
     * isFeedBackEnable reads them back.
     */
    private static Map<String, String> map = new HashMap<>();
    private static JSBridgeProxy sHookJsBridgeProxy;
    private static IWebViewClientProxy sWebViewClientProxy;
    private static GlobalConfigListener sGlobalConfigListener;
    /**
     * Supplies getCpName and getPublishMarket; while it is null those return "msdk" and ""
     * respectively.
     */
    public static ConfigManagerDelegate sDelegate;


    public static void setupConfig() {
    }

    /**
     * The value is stored via String.valueOf, so changeConfig("isFeedBackEnable", true) stores
     * "true"; a later call with the same key replaces the earlier value.
     */
    public static void changeConfig(String key, Object value) {
        map.put(key, String.valueOf(value));
    }

    public static String getCpName() {
        if(sDelegate != null){
            return sDelegate.getCpName();
        } else {
            return "msdk";
        }
    }

    /**
     * The parameter shadows the static override map: this refreshes the CommonConfig singleton and
     * leaves the changeConfig overrides untouched.
     */
    public static void refreshConfig(Map<String, String> map) {
        CommonConfig.getInstance().refresh(map);
    }

    public static String getAllInSdkVersion() {
        if (sGlobalConfigListener != null) {
            return sGlobalConfigListener.getAllInSDKVersion();
        } else {
            return "";
        }
    }

    public static boolean isTestEnv() {
        if (sGlobalConfigListener != null) {
            return sGlobalConfigListener.isTestEnv();
        } else {
            return false;
        }
    }

    public static String getPublishMarket() {
        if(sDelegate != null){
            return sDelegate.getPublishMarket();
        } else {
            return "";
        }
    }

    public static boolean needFollowing() {
        if (sGlobalConfigListener != null) {
            return sGlobalConfigListener.needFollowing();
        } else {
            return false;
        }
    }

    public static Collection<String> getWechatPayBugOsVersion() {
        return ConfigTask.getWechatPayBugOsVersion();
    }

    /**
     * Returns null both when no listener is set and when the listener itself returns null, so
     * callers must null-check either way.
     */
    public static PWFreeType[] getPWFreeOperators() {
        if (sGlobalConfigListener != null && sGlobalConfigListener.getPWFreeOperators() != null) {
            return sGlobalConfigListener.getPWFreeOperators();
        } else {
            return null;
        }
    }

    public static Map<PWFreeType, PWFreeParam> getPWFreeParams() {
        if (sGlobalConfigListener != null && sGlobalConfigListener.getPWFreeParams() != null) {
            return sGlobalConfigListener.getPWFreeParams();
        } else {
            return null;
        }
    }

    /**
     * Union of the two fixed versions with whatever the listener reports; the Set collapses
     * duplicates, so a listener returning "4.4.4" still yields two entries.
     */
    public static Set<String> getWechatPayBugOsVersionBack() {
        Set<String> all = new HashSet<>();
        all.add("4.4.3");
        all.add("4.4.4");
        if (sGlobalConfigListener != null && sGlobalConfigListener.getWechatPayBugOsVersion() != null
                && sGlobalConfigListener.getWechatPayBugOsVersion().size() > 0) {
            for (String v : sGlobalConfigListener.getWechatPayBugOsVersion()) {
                all.add(v);
            }
        }
        return all;
    }

    public static boolean isEnableCertActivity() {
        if (sGlobalConfigListener != null) {
            return sGlobalConfigListener.isEnableCertActivity();
        } else {
            return false;
        }
    }

    public static boolean needIdentifierCollection() {
        return ConfigTask.needIdentifierCollection();
    }

    public static String getGlobalId() {
        if (sGlobalConfigListener != null) {
            return sGlobalConfigListener.getGlobalId();
        } else {
            return "";
        }
    }

    public static String getAppId() {
        return CommonConfig.getInstance().getAppId();
    }


    /**
     * A non-empty device id from the listener wins; a null or empty one falls back to DeviceUtil
     * with the given context.
     */
    public static String getDeviceId(Context context) {
        if (sGlobalConfigListener != null && !TextUtils.isEmpty(sGlobalConfigListener.getDeviceId())) {
            return sGlobalConfigListener.getDeviceId();
        } else {
            return DeviceUtil.getDeviceId(context);
        }
    }

    /**
     * An override set through changeConfig takes precedence over the server config;
     * Boolean.valueOf gives true only for "true" (case-insensitive), so any other stored value
     * reads as false.
     */
    public static boolean isFeedBackEnable() {
        if (map.containsKey("isFeedBackEnable")) {
            return Boolean.valueOf(map.get("isFeedBackEnable"));
        } else {
            return ConfigTask.isFeedBackEnable();
        }
    }


    public static IWebViewClientProxy getWebViewClientProxy() {
        return sWebViewClientProxy;
    }

    public static HttpProxy getHttpProxy() {
        if (sGlobalConfigListener != null) {
            return sGlobalConfigListener.getHttpProxy();
        } else {
            return null;
        }
    }


    /**
     * A non-null hook proxy takes precedence; otherwise the listener's proxy is used, or null
     * without a listener.
     */
    public static JSBridgeProxy getJSBridgeProxy() {
        if (sHookJsBridgeProxy == null) {
            if (sGlobalConfigListener != null) {
                return sGlobalConfigListener.getJsBridgeProxy();
            } else {
                return null;
            }
        }
        return sHookJsBridgeProxy;
    }


    public static void registerWebViewClientProxy(IWebViewClientProxy proxy) {
        sWebViewClientProxy = proxy;
    }


    /**
     * Replaces any previous listener process-wide; passing null reverts every listener-backed
     * getter to its default.
     */
    public static void setGlobalConfigListener(GlobalConfigListener globalConfigListener) {
        sGlobalConfigListener = globalConfigListener;
    }

    public static void setDelegate(ConfigManagerDelegate delegate) {
        sDelegate = delegate;
    }

    public static CommonConfig toLiteConfig() {
        return CommonConfig.getInstance().toLiteConfig();
    }

    public static JSONObject getCommunicationOperator(){
        return ConfigTask.getCommunicationOperator();
    }

    public static Collection<String> getTempScope(){
        if (sGlobalConfigListener != null) {
            return sGlobalConfigListener.getTempScope();
        } else {
            return null;
        }
    }

    /**
     * Forwarded only when a listener is registered; otherwise the permission result is silently
     * discarded.
     */
    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults){
        if (sGlobalConfigListener != null) {
            sGlobalConfigListener.onRequestPermissionsResult(requestCode,permissions,grantResults);
        }
    }

    public static void onGetAdultResult(int age) {
        if (sGlobalConfigListener != null) {
            sGlobalConfigListener.onGetAdultResult(age);
        }
    }

    /**
     * Both overloads forward to the listener's onStatistics and drop the event when no listener is
     * set.
     */
    public static void onStatisticsEvent(String event, HashMap<String, String> data) {
        if (sGlobalConfigListener != null) {
            sGlobalConfigListener.onStatistics(event, data);
        }
    }

    public static void onStatisticsEvent(String event, HashMap<String, String> data, StaticsRelation relation) {
        if (sGlobalConfigListener != null) {
            sGlobalConfigListener.onStatistics(event, data, relation);
        }
    }

}
