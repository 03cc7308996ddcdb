/*
 * Holds the outcome of a live-token request. The result code and error message are set on every
 * reply. User profile, service credentials and certificate details are filled only when the
 * reply's result is 1. The only logic is the default applied when the certificate kpn is read.
 */
package com.kwai.common.live;

import android.text.TextUtils;

public class LiveInfo {

    //用户Id
    private String userId;

    //用户头像
    private String userIcon;

    //用户名字
    private String userName;

    //用户性别
    private String userGender;

    //serviceToken
    private String serviceToken;

    private String ssecurity;

    //resultCode
    private int resultCode;

    //errorMsg
    private String errorMsg;

    /**
     * Stays false unless a successful reply carries a true "live_certificate" value.
     */
    private boolean liveCertificate;

    private String certificateUrl;

    private String certificateSid;

    private String certificateToken;

    /**
     * A missing value is stored as an empty string, which the getter below replaces.
     */
    private String certificateKpn;//没有就传"gamecloud"

    public String getCertificateKpn() {
        // Returns "gamecloud" when the stored value is null or empty, so callers never get an
        // empty kpn, including when the reply omitted "certificate_kpn".
        return TextUtils.isEmpty(certificateKpn) ? "gamecloud" :  certificateKpn;
    }

    public String getCertificateSid() {
        return certificateSid;
    }

    public String getCertificateToken() {
        return certificateToken;
    }

    public String getCertificateUrl() {
        return certificateUrl;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    /**
     * Codes set locally by LiveTokenManger are -1001 for a missing argument, -1000 for no network,
     * and -10002 for an empty or unparseable reply. Any other value is the server's own "result",
     * where 1 means success.
     */
    public int getResultCode() {
        return resultCode;
    }

    public String getServiceToken() {
        return serviceToken;
    }

    public String getSsecurity() {
        return ssecurity;
    }

    public String getUserGender() {
        return userGender;
    }

    public String getUserIcon() {
        return userIcon;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public boolean isLiveCertificate() {
        return liveCertificate;
    }

    public void setCertificateKpn(String certificateKpn) {
        this.certificateKpn = certificateKpn;
    }

    public void setCertificateSid(String certificateSid) {
        this.certificateSid = certificateSid;
    }

    public void setCertificateToken(String certificateToken) {
        this.certificateToken = certificateToken;
    }

    public void setCertificateUrl(String certificateUrl) {
        this.certificateUrl = certificateUrl;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public void setLiveCertificate(boolean liveCertificate) {
        this.liveCertificate = liveCertificate;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    public void setServiceToken(String serviceToken) {
        this.serviceToken = serviceToken;
    }

    public void setSsecurity(String ssecurity) {
        this.ssecurity = ssecurity;
    }

    public void setUserGender(String userGender) {
        this.userGender = userGender;
    }

    public void setUserIcon(String userIcon) {
        this.userIcon = userIcon;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
