/*
 * Reads the current Wi-Fi connection from WifiManager into a WifiInfoBean and formats packed IPv4
 * values as dotted strings. When the reported MAC is empty or equals 02:00:00:00:00:00,
 * DeviceInfoCollector supplies it, and "KWE_N" is used if that is empty too. Frequency is read in
 * its own try, so a failure there leaves 0 without losing the other fields. Any other failure is
 * logged, and the bean is returned unchanged.
 */
package com.kuaishou.dfp.env.wifi;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.text.TextUtils;

import com.kuaishou.dfp.deviceinfo.DeviceInfoCollector;
import com.kuaishou.dfp.core.util.Logger;

public class WifiHelper {
    public static WifiInfoBean getWifiInfo(Context c) {
        WifiInfoBean info = new WifiInfoBean();
        try {

            WifiManager wifiManager = (WifiManager) c.getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            String macAddress = wifiInfo.getMacAddress();
            if (TextUtils.isEmpty(macAddress) || macAddress.equals("02:00:00:00:00:00")) {
                macAddress = DeviceInfoCollector.getMacAddress();
            }

            if (TextUtils.isEmpty(macAddress)) {
                macAddress = "KWE_N";
            }

            // getIpAddress packs the address with its first octet in the low byte.
            String ipAddress = intToIp(wifiInfo.getIpAddress());
            String SSID = wifiInfo.getSSID();
            int networkId = wifiInfo.getNetworkId();
            int linkSpeed = wifiInfo.getLinkSpeed();
            String BSSID = wifiInfo.getBSSID();
            boolean hiddenSSID = wifiInfo.getHiddenSSID();
            String rssi = wifiInfo.getRssi() + "";
            int frequency = 0;

            try {
                if (Build.VERSION.SDK_INT >= 21) {
                    frequency = wifiInfo.getFrequency();
                }
            } catch (Throwable th) {
                Logger.logError(th);
            }

            // The gateway int is widened to long, and longToIp's per-byte masks drop any
            // sign-extended high bits.
            String gateway = longToIp(wifiManager.getDhcpInfo().gateway);
            // Fields are copied only after every read has succeeded, so an earlier exception
            // leaves all bean defaults in place.
            info.macAddress = macAddress;
            info.ipAddress = ipAddress;
            info.ssid = SSID;
            info.networkId = networkId;
            info.linkSpeed = linkSpeed;
            info.bssid = BSSID;
            info.hiddenSsid = hiddenSSID ? 1 : 0;
            info.rssi = rssi;
            info.frequency = frequency;
            info.gateway = gateway;
        } catch (Throwable th) {
            Logger.logError(th);
        }
        return info;
    }

    public static String intToIp(int i) {
        int first = i & 255;
        int second = i >> 8 & 255;
        int third = i >> 16 & 255;
        int fourth = i >> 24 & 255;
        return first + "." + second + "." + third + "." + fourth;
    }

    /**
     * Same byte order as intToIp; only the low 32 bits are used.
     */
    public static String longToIp(long longIp) {
        StringBuffer sb = new StringBuffer("");
        sb.append(String.valueOf((int) (longIp & 255L)));
        sb.append(".");
        sb.append(String.valueOf((int) (longIp >> 8 & 255L)));
        sb.append(".");
        sb.append(String.valueOf((int) (longIp >> 16 & 255L)));
        sb.append(".");
        sb.append(String.valueOf((int) (longIp >> 24 & 255L)));
        return sb.toString();
    }
}
