/*
 * Plain holder for one Wi-Fi connection snapshot: ids and speeds start at -1, most strings start
 * empty, and ssid and bssid start null.
 */
package com.kuaishou.dfp.env.wifi;

public class WifiInfoBean {
    public int hiddenSsid = 0;
    public String ssid;
    public String gateway = "";
    public String ipAddress = "";
    public String bssid;
    public String macAddress = "";
    public String rssi = "";
    public int frequency = -1;
    public int linkSpeed = -1;
    public int networkId = -1;
}
