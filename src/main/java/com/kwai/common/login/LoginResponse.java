package com.kwai.common.login;

import android.os.Bundle;

import com.kwai.common.user.account.AccountModel;

/**
 * A login answer. Built from the extras of the login app's callback it carries the OAuth code and
 * state and the open service token; built by the SDK it carries the account handed to the game.
 */
public class LoginResponse extends Response {

    private static final String KEY_CODE = "kwai_response_code";
    private static final String KEY_STATE = "kwai_response_state";
    private static final String KEY_OPEN_STOKEN = "kwai_response_open_stoken";
    private static final String KEY_OPEN_SECRET = "kwai_response_open_secret";
    private static final String KEY_OPEN_ID = "kwai_response_open_id";

    private String code;
    private String state;
    private String openSToken;
    private String openSecret;
    private String openId;
    private String dataSrc;
    private boolean needCertification;
    private AccountModel accountModel;

    public LoginResponse() {
    }

    public LoginResponse(Bundle bundle) {
        fromBundle(bundle);
    }

    @Override
    public void fromBundle(Bundle bundle) {
        super.fromBundle(bundle);
        if (bundle == null) {
            return;
        }
        code = bundle.getString(KEY_CODE);
        state = bundle.getString(KEY_STATE);
        openSToken = bundle.getString(KEY_OPEN_STOKEN);
        openSecret = bundle.getString(KEY_OPEN_SECRET);
        openId = bundle.getString(KEY_OPEN_ID);
    }

    /**
     * Success is error code 1, as for the other responses.
     */
    public boolean isSuccess() {
        return getErrorCode() == 1;
    }

    public String getCode() {
        return code;
    }

    public String getState() {
        return state;
    }

    public String getOpenSToken() {
        return openSToken;
    }

    public String getOpenSecret() {
        return openSecret;
    }

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    /**
     * The raw login data the account was built from.
     */
    public String getDataSrc() {
        return dataSrc;
    }

    public void setDataSrc(String dataSrc) {
        this.dataSrc = dataSrc;
    }

    public boolean isNeedCertification() {
        return needCertification;
    }

    public void setNeedCertification(boolean needCertification) {
        this.needCertification = needCertification;
    }

    public AccountModel getAccountModel() {
        return accountModel;
    }

    public void setAccountModel(AccountModel accountModel) {
        this.accountModel = accountModel;
    }
}
