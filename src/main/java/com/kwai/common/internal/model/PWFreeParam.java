package com.kwai.common.internal.model;

import android.text.TextUtils;

/**
 * A carrier's keys for password-free phone login: the carrier's app id and key, and the passport
 * app id the phone token is exchanged under.
 */
public class PWFreeParam {

    private final String appId;
    private final String appKey;
    private final String passportAppId;

    public PWFreeParam(String appId, String appKey, String passportAppId) {
        this.appId = appId;
        this.appKey = appKey;
        this.passportAppId = passportAppId;
    }

    public String getAppId() {
        return appId;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getPassportAPPID() {
        return passportAppId;
    }

    /**
     * The carrier SDK cannot start without both its app id and key.
     */
    public boolean isInvalid() {
        return TextUtils.isEmpty(appId) || TextUtils.isEmpty(appKey);
    }

    @Override
    public String toString() {
        return "PWFreeParam{appId=" + appId + ", passportAppId=" + passportAppId + "}";
    }
}
