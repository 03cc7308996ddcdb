/*
 * Holds the context, user and device values used by the pay code. Defaults are empty strings,
 * except country, which is "cn". updateContext sets the context, and updateUserInfo sets the user
 * fields. Getters return the stored values, and a few are built on the spot.
 */
package com.kwai.opensdk.kwaigame.client.pay;

import android.content.Context;

import com.kwai.common.utils.SystemUtil;

public class PayConfig {
    private Context mContext;

    private String tokenKey = "";
    private String userToken = "";
    private String signature = "";
    private String userId = "";
    private String country = "cn";
    private String deviceId = "";
    private String channel = "";
    protected String latitude = "";
    protected String longitude = "";
    public String appId = "";

    public PayConfig() {
    }

    public String getDeviceID() {
        return deviceId;
    }

    public String getChannel() {
        return channel;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    /**
     * The kpn is taken from appId.
     */
    public String getKpn() {
        return appId;
    }

    public final Context getContext() {
        return this.mContext;
    }

    /**
     * Built as a space, the kpn, a slash and the app version. For example, appId "g" and version
     * "1.2" give " g/1.2".
     */
    public final String getUserAgent() {
        return " " + this.getKpn() + "/" + this.getAppVersion();
    }

    /**
     * Read through the context set by updateContext, so that call should come first.
     */
    public final String getAppVersion() {
        return SystemUtil.getAppVersion(mContext);
    }

    public final String getRelease() {
        return SystemUtil.getSysVersion();
    }

    public final String getManufacturer() {
        return SystemUtil.getManufacturer();
    }

    public final String getCountryIso() {
        return this.country;
    }

    public final String getUserID() {
        return this.userId;
    }

    public final String getUserToken() {
        return this.userToken;
    }

    /**
     * A fixed string, not read from any build setting.
     */
    public final String getSDKVersion() {
        return "2.2.6";
    }

    public final String getTokenKey() {
        return this.tokenKey;
    }

    public final void updateContext(Context context) {
        this.mContext = context;
    }

    public final String getSignature() {
        return this.signature;
    }

    /**
     * sid is stored as the token key. signature is stored and returned by getSignature.
     */
    public final void updateUserInfo(String sid, String userId, String token, String signature) {
        // All four fields are replaced together, so the user fields always come from the same
        // call.
        this.signature = signature;
        this.userToken = token;
        this.userId = userId;
        this.tokenKey = sid;
    }
}
