package com.kwai.allinsdk.baseactivemonitor;

/**
 * The settings of one ad platform's monitor: its channel type (Constant.CHANNEL_TYPE_*) and the
 * app id, key and name the game has on that platform; unset ones are "".
 */
public class MonitorModel {
    private int channelType;
    private String appId = "";
    private String appKey = "";
    private String appName = "";

    public int getChannelType() {
        return channelType;
    }

    public void setChannelType(int channelType) {
        this.channelType = channelType;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId == null ? "" : appId;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey == null ? "" : appKey;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName == null ? "" : appName;
    }
}
