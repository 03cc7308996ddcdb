/*
 * Holds the fields of one guaranteed video ad as plain text values, each set and read through its
 * own getter and setter pair. No setter checks its input, so any field stays null until set and
 * accepts empty or null values.
 */
package com.kwai.allin.ad.guaranteed.impl;

import java.io.Serializable;

/**
 * One guaranteed video ad: the advertised app, its download, and where the video and icon are (a
 * URL, and a local path once on disk). Serializable so it travels in the player's intent.
 */
public class RewardVideoInfo implements Serializable {
    /**
     * Serialized copies only read back into this class while this value stays the same; changing
     * it makes older serialized instances fail with InvalidClassException.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Every field is a String, which is Serializable; adding a field whose type is not
     * Serializable would make serializing the whole object throw NotSerializableException.
     */
    private String appId;
    private String apkName;
    private String apkPackageName;
    private String apkDesc;
    private String apkDownloadUrl;
    private String apkMd5;
    private String apkIconUrl;
    private String apkIconPath;
    private String videoADUrl;
    private String videoPath;

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getApkName() {
        return apkName;
    }

    public void setApkName(String apkName) {
        this.apkName = apkName;
    }

    public String getApkPackageName() {
        return apkPackageName;
    }

    public void setApkPackageName(String apkPackageName) {
        this.apkPackageName = apkPackageName;
    }

    public String getApkDesc() {
        return apkDesc;
    }

    public void setApkDesc(String apkDesc) {
        this.apkDesc = apkDesc;
    }

    public String getApkDownloadUrl() {
        return apkDownloadUrl;
    }

    public void setApkDownloadUrl(String apkDownloadUrl) {
        this.apkDownloadUrl = apkDownloadUrl;
    }

    public String getApkMd5() {
        return apkMd5;
    }

    public void setApkMd5(String apkMd5) {
        this.apkMd5 = apkMd5;
    }

    public String getApkIconUrl() {
        return apkIconUrl;
    }

    public void setApkIconUrl(String apkIconUrl) {
        this.apkIconUrl = apkIconUrl;
    }

    public String getApkIconPath() {
        return apkIconPath;
    }

    public void setApkIconPath(String apkIconPath) {
        this.apkIconPath = apkIconPath;
    }

    public String getVideoADUrl() {
        return videoADUrl;
    }

    public void setVideoADUrl(String videoADUrl) {
        this.videoADUrl = videoADUrl;
    }

    public String getVideoPath() {
        return videoPath;
    }

    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }
}
