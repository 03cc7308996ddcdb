/*
 * Singleton that builds HTTP request describers for SMS-code and phone quick login and keeps a
 * service token and an oauth token in memory. Each request method fills in the device id from
 * DataUtil and the passport SID from ConfigTask, and the SMS methods send the fixed +86 country
 * code; the describer from KwaiHttp is returned to the caller.
 */
package com.kwai.opensdk.kwaigame.client.login.model;

import com.kwai.common.internal.config.ConfigTask;
import com.kwai.common.internal.net.KwaiHttp;
import com.kwai.common.utils.DataUtil;
import com.kwai.opensdk.kwaigame.client.login.requests.BlackTagPhoneQuickLoginRequest;
import com.kwai.opensdk.kwaigame.client.login.requests.BlackTagSMSCodeLoginRequest;
import com.kwai.opensdk.kwaigame.client.login.requests.BlackTagSMSCodeRequest;
import com.kwai.opensdk.kwaigame.client.login.requests.bean.BlackTagPhoneQuickLoginResult;
import com.kwai.opensdk.kwaigame.client.login.requests.bean.BlackTagSMSCodeLogin;
import com.kwai.opensdk.kwaigame.client.login.requests.bean.BlackTagSMSCodeResult;

public class BlackTagLoginModel {

    /**
     * Both tokens start as empty strings and change only through the setters; the request methods
     * here do not read them.
     */
    private String mServiceToken = "";
    private String mOauthToken = "";

    /**
     * 默认+86
     */
    private final static String COUNTRY_CODE = "+86";

    private BlackTagLoginModel() {

    }

    public static BlackTagLoginModel getInstance() {
        return BlackTagLoginModel.BlackTagLoginModelHolder.INSTANCE;
    }

    /**
     * The SMS type from ConfigTask fills the source argument, and showPhoneId is passed through
     * unchanged.
     */
    public KwaiHttp.KwaiHttpDescriber<BlackTagSMSCodeResult> requestBlackTagSMSCode(String showPhoneId) {
        String tokenClientSalt = ConfigTask.getPassportSID();
        String sourceId = ConfigTask.getSMSType();
        String did = DataUtil.getDeviceId();
        return KwaiHttp.ins().create(
                BlackTagSMSCodeRequest.class).requestSMSCode(did, tokenClientSalt, sourceId, showPhoneId, COUNTRY_CODE);
    }

    public KwaiHttp.KwaiHttpDescriber<BlackTagSMSCodeLogin> requestSMSCodeLogin(String showId, String smsCode) {
        return KwaiHttp.ins().create(
                BlackTagSMSCodeLoginRequest.class)
                .blackTagSMSCodeLogin(
                        DataUtil.getDeviceId(), ConfigTask.getPassportSID(), showId, COUNTRY_CODE, smsCode);
    }

    /**
     * Sends the device id, appId, passport SID, subSys and phoneNum.
     */
    public KwaiHttp.KwaiHttpDescriber<BlackTagPhoneQuickLoginResult> phoneQuickLogin(String appId,
                                                                                     int subSys,
                                                                                     String phoneNum,
                                                                                     String token) {
        return KwaiHttp.ins().create(BlackTagPhoneQuickLoginRequest.class)
                .blackTagPhoneQuickLogin(DataUtil.getDeviceId(), appId,ConfigTask.getPassportSID(),subSys,phoneNum);
    }

    /**
     * Holder idiom: INSTANCE is created when this class is first loaded, on the first getInstance
     * call, and class loading guards that one-time initialization.
     */
    private static class BlackTagLoginModelHolder {
        static BlackTagLoginModel INSTANCE = new BlackTagLoginModel();
    }

    public void setServiceToken(String token) {
        mServiceToken = token;
    }

    public String getServiceToken() {
        return mServiceToken;
    }

    public String getOauthToken() {
        return mOauthToken;
    }

    public void setOauthToken(String mOauthToken) {
        this.mOauthToken = mOauthToken;
    }
}
