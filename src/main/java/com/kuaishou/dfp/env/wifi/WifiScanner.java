/*
 * Lazily created singleton that checks permissions through EnvEncoder, reads the current
 * connection through WifiHelper, and turns the last Wi-Fi scan into a JSONArray of objects keyed
 * by the strings "0" to "10". getWifiListInfos needs the three network permissions and, for apps
 * targeting SDK 23 or later, the location permissions, then passes a caller-supplied bean, such as
 * the one getWifiInfo returns, to fillScanResults. The scan entry matching that bean's BSSID gets
 * its connection details; other entries get scan values and "KWE_N" fillers. Failures are logged,
 * and the result is an empty or partial array, not an exception.
 */
package com.kuaishou.dfp.env.wifi;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import com.kuaishou.dfp.deviceinfo.DeviceInfoCollector;
import com.kuaishou.dfp.core.util.EnvEncoder;
import com.kuaishou.dfp.core.util.Logger;
import com.kuaishou.dfp.common.CommonUtil;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class WifiScanner {
    private Context context;
    private static WifiScanner instance;

    private WifiScanner(Context context) {
        this.context = context;
    }

    /**
     * Not synchronized; the first context passed is kept, and later ones are ignored.
     */
    public static WifiScanner getInstance(Context context) {
        if (instance == null) {
            instance = new WifiScanner(context);
        }
        return instance;
    }

    /**
     * Returns null when a permission is missing or a Throwable is caught; fillScanResults accepts
     * a null bean.
     */
    public WifiInfoBean getWifiInfo() {
        WifiInfoBean bean = null;
        try {
            if (!EnvEncoder.hasPermissions(this.context, permissions)) {
                Logger.logMessage("getWifiInfo permission deny");
            } else {
                bean = WifiHelper.getWifiInfo(this.context);
            }
        } catch (Throwable e) {
            Logger.logError(e);
        }
        return bean;
    }

    public void fillScanResults(WifiInfoBean info, JSONArray array) {

        try {
            WifiManager wm = (WifiManager) this.context.getSystemService(Context.WIFI_SERVICE);
            String currentTime = CommonUtil.getCurrentTime();
            List<ScanResult> accessList = wm.getScanResults();
            // Quotes are stripped from the stored BSSID; a null bean or BSSID marks every entry
            // "2" = "0".
            String currentBssid = info != null && info.bssid != null ? info.bssid.replace("\"", "") : null;
            // An empty or null scan list returns here, so the ID objects below are not appended
            // either.
            if (accessList == null || accessList.size() == 0) {
                return;
            }

            int index_wifi = 0;
            for (int count = accessList.size(); index_wifi < count; ++index_wifi) {
                try {
                    JSONObject item = new JSONObject();
                    if (TextUtils.isEmpty(currentBssid)) {
                        item.put("2", "0");
                    } else if (accessList.get(index_wifi).BSSID.equals(currentBssid)) {
                        // the connected network carries the full connection details
                        item.put("0", accessList.get(index_wifi).SSID);
                        item.put("1", accessList.get(index_wifi).BSSID);
                        item.put("2", "1");
                        item.put("3", currentTime);
                        item.put("4", Integer.toString(info.hiddenSsid));
                        item.put("5", info.macAddress);
                        item.put("6", info.rssi);
                        item.put("7", Integer.toString(info.linkSpeed));
                        item.put("8", Integer.toString(info.frequency));
                        item.put("9", Integer.toString(info.networkId));
                        item.put("10", info.gateway);
                        array.put(item);
                        // Skips the generic fields below, so the connected entry is added once.
                        continue;
                    } else {
                        item.put("2", "0");
                    }

                    item.put("0", accessList.get(index_wifi).SSID);
                    item.put("1", accessList.get(index_wifi).BSSID);
                    item.put("3", currentTime);
                    item.put("4", "KWE_N");
                    item.put("5", "KWE_N");
                    item.put("6", "KWE_N");
                    // Here "7" holds -96 minus the level (level -60 gives "-36") and "9" holds the
                    // frequency, whereas the connected entry uses "7" for link speed and "9" for
                    // network ID.
                    item.put("7", Integer.toString(-96 - accessList.get(index_wifi).level));
                    item.put("8", "KWE_N");
                    item.put("9", Integer.toString(accessList.get(index_wifi).frequency));
                    item.put("10", "KWE_N");
                    array.put(item);
                } catch (Throwable e) {
                    // a failing entry is skipped
                }
            }

            // Appended after all scan entries, so the last two elements are the encoded Android ID
            // and then the encoded IMEI.
            JSONObject json2 = new JSONObject();
            json2.put("udid", EnvEncoder.encode(DeviceInfoCollector.getAndroidId(this.context)));
            array.put(json2);
            JSONObject json3 = new JSONObject();
            json3.put("imei", EnvEncoder.encode(CommonUtil.getImei(this.context)));
            array.put(json3);
        } catch (Throwable e) {
            Logger.logError(e);
        }

    }

    /**
     * All three are required by both getWifiInfo and getWifiListInfos.
     */
    private static final String[] permissions = new String[]{"android.permission.INTERNET", "android.permission.ACCESS_NETWORK_STATE", "android.permission.ACCESS_WIFI_STATE"};
    private static final String[] scan_wifi = new String[]{"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"};

    public JSONArray getWifiListInfos(WifiInfoBean info) {
        JSONArray array = new JSONArray();
        try {
            boolean permissionsEnable = EnvEncoder.hasPermissions(this.context, permissions);
            if (!permissionsEnable) {
                Logger.logMessage("getWifiListInfos permission deny");
                return array;
            }

            // Reads this app's own PackageInfo only to get its target SDK.
            PackageInfo appTargetSDKVersion = this.context.getPackageManager().getPackageInfo(this.context.getPackageName(), 512);
            boolean wifiPermissionsEnable;
            // scan results need location permission from target SDK 23 on
            if (appTargetSDKVersion.applicationInfo.targetSdkVersion >= 23) {
                wifiPermissionsEnable = EnvEncoder.checkPermissions(this.context, scan_wifi);
            } else {
                // Below target SDK 23 the earlier check is reused, and it is true at this point,
                // so scanning goes ahead.
                wifiPermissionsEnable = permissionsEnable;
            }

            if (!wifiPermissionsEnable) {
                Logger.logMessage("getWifiListInfos permission deny2");
            } else {
                this.fillScanResults(info, array);
            }
        } catch (Throwable e) {
            Logger.logError(e);
        }

        return array;
    }
}
